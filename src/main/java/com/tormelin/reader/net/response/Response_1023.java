/*
 * Parses a reply carrying one flag, hasRealName, which is true only when its byte equals 1. It
 * stays false when the header or body is absent.
 */
package com.tormelin.reader.net.response;

import com.tormelin.reader.net.binary.BinaryReader;

public class Response_1023 extends BaseResponse
{

	public boolean hasRealName;
	
	public Response_1023()
	{
	}

	public Response_1023(byte[] data)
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
				hasRealName = reader.readByteAsInt() == 1;
				reader.leaveBlock();
			}
		}
		resultState = reader.getResultCode();
		errMsg = reader.getMessage();
	}
}
