/*
 * Abstract listener through which BLE connection code reports to the app. It covers connecting and
 * disconnecting, single weight readings, batches of ScaleData, body-composition results, pairing
 * completion, a request to pair a named scale, and a disconnect request carrying an integer type.
 */
package com.ixtevio.ble;

import com.ixtevio.model.ScaleData;

import java.util.List;

public abstract class CasBleCallback {
    /**
     * 正在连接设备
     */
    public abstract void onConnecting();

    /**
     * 正在断开连接
     */
    public abstract void onDisconnecting();


    /**
     * 收到称重数据回调
     *
     * @param casWeight 称重数据
     */

    public abstract void onReceiveWeightData(CasWeight casWeight);


    /**
     * 接收到多个数据
     */
    public abstract void onReceive(List<ScaleData> data);


    /**
     * 收到身体成分数据
     */
    public abstract void onReceiveBodyCompositionData(CasBodyComposition casBodyComposition);

    /**
     * 配对结束
     */
    public abstract void onCompletePairing();

    /**
     * 需要秤配对
     *
     * @param name 所连接秤的名称
     */
    public abstract void onNeedCasPairing(String name);

    /**
     * 需要断开连接
     */
    public abstract void onNeedDisconnect(int type);
}
