/*
 * Holds one constant: the entry address of the locally served web game.
 */
package com.jalritro.beetle.jinzhi.dy;

public class Configuration {
    // 网页游戏入口(本机), 后面拼接版本号
    public static final String ENTRY_URL = "http://localhost:18231/index.html?v=";
}
