/*
 * Decodes the reply to a chapter purchase or unlock from a binary reader. One top-level frame
 * holds download addresses and prices. Then come count-prefixed sections: ad-unit details, a
 * shortfall block, an ad-read-mode block and a list of monthly offers. A status, texts and a lock
 * type close the frame. A single section is read only when its count is positive, and each nested
 * item sits in its own frame, so every pushFrame is paired with a popFrame.
 */
package com.tormelin.content.response;

import com.tormelin.commonlib.net.response.Response_20002_AdReadMode;
import com.tormelin.commonlib.net.response.Response_20002_AdUnitItem;
import com.tormelin.commonlib.net.response.Response_20002_Admob;
import com.tormelin.commonlib.net.response.Response_20002_AmountNotEnough;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

import java.util.ArrayList;

public class BuyResponse extends BaseNdData {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 章节下载地址
	 */
	public String downloadUrl;
	/**
	 * 文本章节下载地址
	 */
	public String txtDownloadUrl;
	/**
	 * 章节类型
	 */
	public int type;
	/**
	 * 语音章节下载地址
	 */
	public String voiceDownloadUrl;
	/**
	 * 语音长度
	 */
	public int voiceLength;

	/**
	 * 书籍封面图
	 */
	public String imgUrl;

	/**
	 * 跳转页面
	 */
	public String linkUrl;
	/**
	 * 书籍价格
	 */
	public int money;
	/**
	 * 书籍赠币
	 */
	public int giftMoney;

	/**
	 * 还需充值的金额
	 */
	public int need;

	/**
	 * 添加广告信息
	 */
	public Response_20002_Admob admob;

	/**
	 * 余额不足信息
	 */
	public Response_20002_AmountNotEnough forAmountNotEnough;

	
	public boolean isAdReadMode;

	public Response_20002_AdReadMode adReadMode;
	
	/**
	 * 包月信息
	 */
	public ArrayList<ContentResponse.MulityWMLInfo> pandaMulityWMLInfoList;
	
	/**
	 * 解锁方式状态
	 */
	public int status;
	
	public String prompt;
	
	public String message;
	
	public String speedDescription;//加速文案
	
	public String speedDetailedDescription;//详细加速相关的描述

    public int locktype;

	public BuyResponse(byte[] data) {
		super(data);
	}

	@Override
	public void parseData(byte[] data) {
		BinaryDataReader reader = new BinaryDataReader(data);

		reader.getResultCode();
		
		// Codes 10011 and 10015 are parsed even when parseHeader returns false, so the price,
		// shortfall and ad sections reach the caller with those codes.
		boolean bParse = reader.parseHeader() || reader.getResultCode() == 10011 || reader.getResultCode() == 10015;
		if (bParse) {
			int frameCount = reader.readInt();
			if (frameCount > 0) {
				reader.pushFrame();
				downloadUrl = reader.readString();
				txtDownloadUrl = reader.readString();
				type = reader.readInt();
				voiceDownloadUrl = reader.readString();
				voiceLength = reader.readInt();
				imgUrl = reader.readString();
				linkUrl = reader.readString();
				money = reader.readInt();
				giftMoney = reader.readInt();
				need = reader.readInt();
				// addinfo
				int adminfocount = reader.readInt();
				// The count only signals presence: any positive value reads exactly one ad
				// section, and zero or less leaves admob null.
				if (adminfocount > 0) {
					Response_20002_Admob admob = new Response_20002_Admob();
					this.admob = admob;

					{
						reader.pushFrame();
						admob.adUnitID = reader.readString();
						admob.adImgUrl = reader.readString();
						admob.title = reader.readString();
						admob.desc = reader.readString();
						admob.quantity = reader.readInt();
						admob.limitDesc = reader.readString();
						// The list is created before its count is read, so a zero count gives an
						// empty list rather than null.
						admob.unitIDItems = new ArrayList<Response_20002_Admob.UnitIDItem>();
						int unitIDItem_ls_count = reader.readInt();
						for (int i = 0; i < unitIDItem_ls_count; i++) {

							Response_20002_Admob.UnitIDItem item = new Response_20002_Admob.UnitIDItem();
							reader.pushFrame();
							item.unitID = reader.readString();
							reader.popFrame();
							// i always equals the current size, so add(i, item) appends in server
							// order.
							admob.unitIDItems.add(i, item);
						}

						admob.AdInfos = new ArrayList<Response_20002_Admob.AdvertiseUnit>();
						int AdInfos_ls_count = reader.readInt();
						for (int i = 0; i < AdInfos_ls_count; i++) {

							Response_20002_Admob.AdvertiseUnit child = new Response_20002_Admob.AdvertiseUnit();
							reader.pushFrame();
							child.AdId = reader.readString();
							child.adsdkType = reader.readInt();
							child.adType = reader.readInt();
							child.ratio = reader.readFloat();
							reader.popFrame();
							admob.AdInfos.add(i, child);
						}

						// Closes the ad section's frame before the shortfall count, which belongs
						// to the top-level frame.
						reader.popFrame();
					}
				}

				int amountNotEnoughcount = reader.readInt();
				// Same presence rule: forAmountNotEnough stays null unless the count is positive.
				if (amountNotEnoughcount > 0) {
					Response_20002_AmountNotEnough amountNotEnough = new Response_20002_AmountNotEnough();
					this.forAmountNotEnough = amountNotEnough;

					{
						reader.pushFrame();
						amountNotEnough.fewLines = reader.readString();
						amountNotEnough.chargeMoney = reader.readInt();
						amountNotEnough.footLinks = new ArrayList<Response_20002_AmountNotEnough.Response_20002_FootLink>();
						int footLink_ls_count = reader.readInt();
						for (int i = 0; i < footLink_ls_count; i++) {

							Response_20002_AmountNotEnough.Response_20002_FootLink item = new Response_20002_AmountNotEnough.Response_20002_FootLink();
							reader.pushFrame();
							item.title = reader.readString();
							item.linkUrl = reader.readString();
							reader.popFrame();

							amountNotEnough.footLinks.add(i, item);
						}

						// These strings follow the foot-link list inside the same frame, so they
						// must be read after the loop.
						amountNotEnough.chargeUrl = reader.readString();
						amountNotEnough.chargeDesc = reader.readString();
						amountNotEnough.chargeTip = reader.readString();
						amountNotEnough.charageMoneyTip = reader.readString();
						amountNotEnough.chargeTip2 = reader.readString();
						amountNotEnough.charageMoreMoneyText = reader.readString();
						reader.popFrame();
					}

				}
				
				// A single byte. Only the value 1 gives true; 0 or 2, for example, give false.
				this.isAdReadMode = reader.readByteAsInt() == 1;

				int adReadModeCount = reader.readInt();
				// adReadMode stays null unless the count is positive.
				if(adReadModeCount > 0)
				{
					Response_20002_AdReadMode readMode = new Response_20002_AdReadMode ();
					this.adReadMode = readMode;
					{
						reader.pushFrame();
						readMode.unitIds = new ArrayList<Response_20002_AdUnitItem>();
						int unitId_ls_count = reader.readInt();
						for (int i = 0; i < unitId_ls_count; i++) {
							Response_20002_AdUnitItem unit_item = new Response_20002_AdUnitItem();
							reader.pushFrame();
							unit_item.adType = reader.readInt();
							unit_item.unitId = reader.readString();
							unit_item.maxShowNum =reader.readInt();
							reader.popFrame();
							
							readMode.unitIds.add(i, unit_item);
						}
						
						int chargeItemCount = reader.readInt();
						// chargeItem sits in its own frame and stays null when its count is zero
						// or less.
						if(chargeItemCount > 0)
						{
							Response_20002_AmountNotEnough.Response_20002_FootLink chargeItem = new Response_20002_AmountNotEnough.Response_20002_FootLink();
							readMode.chargeItem = chargeItem;
							reader.pushFrame();
							chargeItem.title = reader.readString();
							chargeItem.linkUrl = reader.readString();
							reader.popFrame();
						}
						
						// Read after chargeItem whether or not chargeItem was present.
						readMode.showAdPageSpace = reader.readInt();
						readMode.footLinks = new ArrayList<Response_20002_AmountNotEnough.Response_20002_FootLink>();
						int footLinkCount = reader.readInt();
						for(int i=0;i<footLinkCount;i++)
						{
							Response_20002_AmountNotEnough.Response_20002_FootLink footLink = new Response_20002_AmountNotEnough.Response_20002_FootLink();
							reader.pushFrame();
							footLink.title = reader.readString();
							footLink.linkUrl = reader.readString();
							reader.popFrame();
							
							readMode.footLinks.add(i,footLink);
						}
						
						readMode.defaultDesc = reader.readString();
						readMode.defaultImg = reader.readString();
						readMode.defaultImgDark = reader.readString();
						readMode.defaultBg = reader.readString();
						readMode.defaultBgDark = reader.readString();
						
						reader.popFrame();
					}
				}
				
				// The offer list is always created, even with a zero count, unlike the optional
				// single sections.
				pandaMulityWMLInfoList = new ArrayList<ContentResponse.MulityWMLInfo>();
				int pandaMulityWMLInfoCount = reader.readInt();
				for(int i = 0; i < pandaMulityWMLInfoCount; i ++){
					ContentResponse.MulityWMLInfo multiWMLInfo = new ContentResponse.MulityWMLInfo();
					reader.pushFrame();
					multiWMLInfo.autoID = reader.readString();
					multiWMLInfo.name = reader.readString();
					multiWMLInfo.value = reader.readString();
					multiWMLInfo.discount = reader.readString();
					multiWMLInfo.href = reader.readString();
					reader.popFrame();
					pandaMulityWMLInfoList.add(i,multiWMLInfo);
				}
				
				// These scalars are read straight from the top-level frame, in this order, after
				// the offer list.
				status = reader.readInt();
				
				prompt = reader.readString();

                message = reader.readString();

				speedDescription = reader.readString();

				speedDetailedDescription = reader.readString();

				//locktype
                locktype = reader.readInt();
				// Closes the top-level frame opened after the frame count.
				reader.popFrame();
			}
		}
		// Set for every outcome, including a failed header or a zero frame count.
		resultState = reader.getResultCode();
		errMsg = reader.getErrMsg();
	}

}
