package com.ixtevio.ble;

/**
 * 从app到秤的命令
 */
public class CasBleCommand {
    /**
     * 时间偏移命令
     */
    public static final byte TimeOffsetCommand = 0x02;
    /**
     * 创建用户信息
     */
    public static final byte ConnectUser = 0x03;
    /**
     * 用户头像
     */
    public static final byte UserProfile = (byte) 0xC0;
    /**
     * 请求密码的帐号
     */
    public static final byte AccountForRequestingPasswordComand = 0x21;
    /**
     * 校验命令
     */
    public static final byte VerificationCommand = 0x20;
    /**
     * 随机数命令
     */
    public static final byte RandomNumberCommand = (byte) 0xA1;
    /**
     * 密码响应命令
     */
    public static final byte PasswordResponseCommand = (byte) 0xA0;
    /**
     * 使能断开acl 连接
     */
    public static final byte EnableDisconnect = 0x22;
    /**
     * 用户编号和名字
     */
    public static final byte UserNumberName = (byte) 0x83;
    /**
     * 更新用户资料
     */
    public static final byte UpdateUserProfile = 0x51;
}
