/*
 * Ad configuration from a response: text, title and splash image, a list of AdvertiseUnit
 * placements, a unit id with its description and quantity, and a list of unit id items.
 */
package com.tormelin.commonlib.net.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Response_20002_Admob implements Serializable {
	 	/**
	 	 * One ad placement: platform id, ad type, page position and sdk type, plus ratio and
	 	 * closeRegion as sent.
	 	 */
	 	public static class AdvertiseUnit implements Serializable {
		  public float ratio;
		  /**
		   * 广告平台id
		   */
		  public String AdId;
		  /**
		   * 广告类型（枚举：1、横幅；2、开屏；3、插屏；4、互动，5、视频），可能会变（没有确定），客户端根据含义显示
		   */
		  public int adType;
		  /*
		   * 广告插入的页码位置
		   */
		  public int adPos;
		  /*
		   * 广告平台id
		   */
		  public int adsdkType;
		  public int closeRegion;
	 	}
    
    /**
     * 广告内容
     */
    public String desc;
   /**
     * 标题
     */
    public String title;

    /**
     * 广告图片地址(开屏)
     */
    public String adImgUrl;
    
    public List<AdvertiseUnit> AdInfos;
    
    
    /**
     * 广告位id
     */
    public String adUnitID;
    
    /**
     * 广告位内容
     * 
     */
    public String limitDesc;
    
    /**
     * 个数
     * 
     */
    public int quantity;
    
	/**
	 * Holds a single unit id string for the unitIDItems list.
	 */
	public static class UnitIDItem implements Serializable {
		public String unitID;
	}

	public ArrayList<UnitIDItem> unitIDItems;
}
