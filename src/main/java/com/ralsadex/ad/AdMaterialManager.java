package com.ralsadex.ad;

import com.ralsadex.ad.info.AdsInfo;

import java.util.ArrayList;

/**
 * 广告素材管理的对外类型
 */
public interface AdMaterialManager {

    /**
     * 获取广告回调接口
     */
    interface AdLoadListener {
        /**
         * @param adId 广告位标识
         * @param state 0：加载成功；101：无广告内容（已删除该广告位的缓存文件）；102：加载失败
         * @param adsInfoList 广告素材信息
         */
        void loadCompleted(String adId, int state, ArrayList<AdsInfo> adsInfoList);
    }
}
