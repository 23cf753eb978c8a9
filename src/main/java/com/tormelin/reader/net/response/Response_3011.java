/*
 * Parses a list of chat messages into SendMessageResponse.MsgInfo records. After the header and
 * body flag, it reads a count and then one nested block per message. Each block supplies twelve
 * fields, in the same order SendMessageResponse uses for its auto-reply. msgList stays null when
 * there is no body.
 */
package com.tormelin.reader.net.response;

import com.tormelin.reader.net.binary.BinaryReader;

import java.util.ArrayList;

public class Response_3011 extends BaseResponse
{
	private static final long serialVersionUID = 1L;
	public ArrayList<SendMessageResponse.MsgInfo>  msgList;

	/**
	 * This class has no no-argument constructor, so instances come only from raw bytes.
	 */
	public Response_3011(byte[] data)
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

				msgList = new ArrayList<SendMessageResponse.MsgInfo>();
				// A count of zero or less leaves an empty, non-null list.
				int msgCount = reader.readInt();
				for (int i = 0; i < msgCount; i++)
				{
					final SendMessageResponse.MsgInfo msg = new SendMessageResponse.MsgInfo();
					// The enterBlock/leaveBlock pair brackets each message record.
					reader.enterBlock();
						msg.msgid = reader.readLong();
						msg.uid = reader.readLong();
						msg.nick = reader.readString();
						msg.head = reader.readString();
						msg.touid = reader.readLong();
						msg.msg = reader.readString();
						msg.ts = reader.readString();
						msg.type = reader.readInt();
						msg.act = reader.readString();
						msg.ts2 = reader.readLong();
						msg.source = reader.readInt();
						msg.isvip = reader.readInt();
					reader.leaveBlock();
					msgList.add(i,msg);
				}

				reader.leaveBlock();
			}
		}
		this.resultState = reader.getResultCode();
		this.errMsg = reader.getMessage();
	}
}
