/*
 * Parses the sign-in reply, reading one int, getGiftNum, from the body block. It stays 0 when the
 * header or body is missing. The result code and message are copied from the reader in either
 * case.
 */
package com.tormelin.reader.net.response;

import com.tormelin.reader.net.binary.BinaryReader;

public class UserSignResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;
	/**
	 * 活動結束赠送线上书数量
	 */
	public int getGiftNum;

	public UserSignResponse()
	{

	}

	public UserSignResponse(byte[] data)
	{
		super(data);
	}

	@Override
	public void parseData(byte[] data)
	{
		BinaryReader reader = new BinaryReader(data);
		if (reader.readHeader())
		{
			if (reader.readInt() > 0)
			{
				reader.enterBlock();
				getGiftNum = reader.readInt();
				reader.leaveBlock();
			}
		}
		resultState = reader.getResultCode();
		errMsg = reader.getMessage();

	}

}
