/*
 * Parses the reply to sending a chat message: the server timestamps ts and ts2, plus an optional
 * auto-reply. MsgInfo is the shared message record that Response_3011 also uses for its list. Both
 * parsers read its twelve fields in the same order. autoReplyMsg is non-null only when the nested
 * presence flag is positive.
 */
package com.tormelin.reader.net.response;

import com.tormelin.reader.net.binary.BinaryReader;

public class SendMessageResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	/**
	 * 返回服务端的时间
	 */
	public String ts;
	public long ts2;

	public MsgInfo autoReplyMsg;

	public static class MsgInfo
	{
		public long msgid;
		public long uid;
		public String nick;
		public String head;
		public long touid;
		public String msg;
		public String ts;
		public int type;
		public String act;
		public long ts2;
		public int source;
		public int isvip;
		/**
		 * String fields are wrapped in single quotes, so a null prints as 'null'.
		 */
		@Override
		public String toString()
		{
			return "MsgInfo{" +
					"msgid=" + msgid +
					", uid=" + uid +
					", nick='" + nick + '\'' +
					", head='" + head + '\'' +
					", touid=" + touid +
					", msg='" + msg + '\'' +
					", ts='" + ts + '\'' +
					", type=" + type +
					", act='" + act + '\'' +
					", ts2=" + ts2 +
					", source=" + source +
					", isvip=" + isvip +
					'}';
		}
	}

	public SendMessageResponse()
	{
	}

	public SendMessageResponse(byte[] data)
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

				// The two timestamps come before the auto-reply flag, so they must be read first.
				ts = reader.readString();
				ts2 = reader.readLong();

				// A value of zero or less means there is no auto-reply; the block is skipped and
				// autoReplyMsg stays null.
				if (reader.readInt() > 0)
				{
					autoReplyMsg = new MsgInfo();
					reader.enterBlock();
						autoReplyMsg.msgid = reader.readLong();
						autoReplyMsg.uid = reader.readLong();
						autoReplyMsg.nick = reader.readString();
						autoReplyMsg.head = reader.readString();
						autoReplyMsg.touid = reader.readLong();
						autoReplyMsg.msg = reader.readString();
						autoReplyMsg.ts = reader.readString();
						autoReplyMsg.type = reader.readInt();
						autoReplyMsg.act = reader.readString();
						autoReplyMsg.ts2 = reader.readLong();
						autoReplyMsg.source = reader.readInt();
						autoReplyMsg.isvip = reader.readInt();
					reader.leaveBlock();
				}
				reader.leaveBlock();
			}
		}
		// Runs whether or not the body was read, so errMsg and resultState reflect the reader even
		// when the header fails.
		this.resultState = reader.getResultCode();
		this.errMsg = reader.getMessage();
	}
}
