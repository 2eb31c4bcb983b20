/*
 * Carries one feedback message: its id, type, title, content, a read flag and an update time, as
 * plain fields with getters and setters. Strings start as "" and numbers as 0. The read flag is an
 * int whose values get no meaning in this class.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class Feedback implements Serializable{

	// feedback id
    private String _feedbackId="";

    // 反馈类型
    private int _feedbackType=0;

    // 标题
    private String _title="";

    // 内容
    private String _content="";

    // 是否已读
    private int _readFlg=0;

    // 更新日期
    private long _updateTime=0;

	public String getFeedbackId() {
		return _feedbackId;
	}

	public void setFeedbackId(String value) {
		this._feedbackId = value;
	}

	public int getFeedbackType() {
		return _feedbackType;
	}

	public void setFeedbackType(int value) {
		this._feedbackType = value;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String value) {
		this._title = value;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String value) {
		this._content = value;
	}

	public int getReadFlg() {
		return _readFlg;
	}

	public void setReadFlg(int value) {
		this._readFlg = value;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
}
