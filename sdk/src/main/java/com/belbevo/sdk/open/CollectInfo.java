package com.belbevo.sdk.open;

import com.belbevo.sdk.channel.ChannelGameInfo;

/**
 * 游戏角色数据
 */
public class CollectInfo extends ChannelGameInfo {
}
