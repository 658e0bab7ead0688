/*
 * Immutable settings parsed from a JSON object and written back under the same keys, so that
 * ConfigManager can save and reload them. Every field is read with optString, so a missing key
 * gives an empty string rather than an error or null.
 */
package com.belbevo.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化接口返回的 SDK 设置
 */
public class SdkConfig {
    private final String ucGameId;
    private final String ucAppKey;
    private final String notifyUrl;
    private final String convertNotice;
    private final String serviceContact;
    private final String userAgreementUrl;

    public SdkConfig(JSONObject data) {
        // The only key that differs from its field name is agreement_url, for userAgreementUrl;
        // toJson must use the same keys for saved settings to load back.
        ucGameId = data.optString("uc_game_id");
        ucAppKey = data.optString("uc_app_key");
        notifyUrl = data.optString("notify_url");
        convertNotice = data.optString("convert_notice");
        serviceContact = data.optString("service_contact");
        userAgreementUrl = data.optString("agreement_url");
    }

    public JSONObject toJson() {
        // Mirrors the constructor, so new SdkConfig(c.toJson()) has the same field values as c.
        try {
            return new JSONObject().put("uc_game_id", ucGameId).put("uc_app_key", ucAppKey)
                    .put("notify_url", notifyUrl).put("convert_notice", convertNotice)
                    .put("service_contact", serviceContact).put("agreement_url", userAgreementUrl);
        } catch (JSONException e) {
            // put fails only on a null key or a non-finite number, and neither can occur with
            // these keys and string values.
            throw new IllegalStateException(e);
        }
    }

    public String getUcGameId() {
        return ucGameId;
    }

    public String getUcAppKey() {
        return ucAppKey;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getConvertNotice() {
        return convertNotice;
    }

    public String getServiceContact() {
        return serviceContact;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }
}
