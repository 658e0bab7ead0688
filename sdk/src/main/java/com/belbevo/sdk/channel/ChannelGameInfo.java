/*
 * Holds the data for one role event: an event type, role and server strings, level, creation time
 * and a free-form extraParams map, all read and written through getters and setters.
 * Channel.collectData compares an event type with EVENT_ROLE_LOGIN, EVENT_ROLE_CREATE and
 * EVENT_ROLE_UPDATE to choose its log line.
 */
package com.belbevo.sdk.channel;

import java.util.Map;

public class ChannelGameInfo
{
  /**
   * Event type codes for setEventType. Channel.collectData tests the first three; EVENT_ROLE_EXIT
   * is not checked there.
   */
  public static final int EVENT_ROLE_LOGIN = 1;
  public static final int EVENT_ROLE_CREATE = 2;
  public static final int EVENT_ROLE_UPDATE = 3;
  public static final int EVENT_ROLE_EXIT = 4;
  private int eventType;
  private String roleId;
  private String roleName;
  private String serverId;
  private String serverName;
  private String level;
  private String extra;
  private String createTime;
  private Map<String, String> extraParams;

  public int getEventType()
  {
    return this.eventType;
  }

  public void setEventType(int eventType) {
    this.eventType = eventType;
  }

  public String getRoleId() {
    return this.roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getRoleName() {
    return this.roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getServerId() {
    return this.serverId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public String getServerName() {
    return this.serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getLevel() {
    return this.level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public String getExtra() {
    return this.extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public String getCreateTime()
  {
    return this.createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public Map<String, String> getExtraParams()
  {
    // Returns the stored map as is, possibly null, without a copy.
    return this.extraParams;
  }

  public void setExtraParams(Map<String, String> extraParams) {
    this.extraParams = extraParams;
  }
  @Override
  public String toString() {
    // createTime is printed without quotes, unlike the other string fields.
    return "ChannelGameInfo{eventType=" + this.eventType + ", roleId='" + this.roleId + '\'' + ", roleName='" + this.roleName + '\'' + ", serverId='" + this.serverId + '\'' + ", serverName='" + this.serverName + '\'' + ", level='" + this.level + '\'' + ", extra='" + this.extra + '\'' + ", createTime=" + this.createTime + ", extraParams=" + this.extraParams + '}';
  }
}
