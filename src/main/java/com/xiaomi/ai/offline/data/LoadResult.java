/*
 * Records the outcome of one load stage: its name, time, success flag and error message. It can
 * flatten these into a map under fixed keys. The error message is set only through the
 * constructor.
 */
package com.xiaomi.ai.offline.data;

import java.util.HashMap;
import java.util.Map;

public class LoadResult {

	private String mStage;

	private long mTime;

	private boolean mIsSuccess;

	private String mErrorMessage;

	/**
	 * errorMessage is stored as given and has no setter, so a value may stay null for the object's
	 * whole life.
	 */
	public LoadResult(String stage, long time, boolean isSuccess, String errorMessage) {
		this.mStage = stage;
		this.mTime = time;
		this.mIsSuccess = isSuccess;
		this.mErrorMessage = errorMessage;
	}

	/**
	 * Builds a new HashMap on every call, so callers may change it freely. Time is boxed to Long
	 * and success to Boolean. "msg" may map to null.
	 */
	public Map<String, Object> convertMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("stage", mStage);
		map.put("time", mTime);
		map.put("success", mIsSuccess);
		map.put("msg", mErrorMessage);
		return map;
	}

	@Override
	public String toString() {
		return "LoadResult{" +
				"mStage='" + mStage + '\'' +
				", mTime=" + mTime +
				", mIsSuccess=" + mIsSuccess +
				", mErrorMessage='" + mErrorMessage + '\'' +
				'}';
	}

	public String getStage() {
		return mStage;
	}

	public long getTime() {
		return mTime;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public void setStage(String stage) {
		this.mStage = stage;
	}

	public void setSuccess(boolean success) {
		this.mIsSuccess = success;
	}

	public void setTime(long time) {
		this.mTime = time;
	}
}
