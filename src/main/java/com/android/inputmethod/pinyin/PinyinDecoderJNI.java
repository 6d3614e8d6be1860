/*
 * Holds the state of one decoding: the raw input, the segmented input with apostrophes between
 * segments and its split array, the candidate list and a delete flag. It also declares native
 * entry points into the engine. The static block loads the native library once and only logs if it
 * is missing, so the class still loads but any native call would then throw UnsatisfiedLinkError.
 */
package com.android.inputmethod.pinyin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinyin decoder to query the engine to get Pinyin and Chinese.
 */
public class PinyinDecoderJNI {

	private String input;
	private String fcInput;
	private String zCand = "";
	private List<String> fcList = new ArrayList<String>();
	boolean delFlag = false;
	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getFcInput() {
		return fcInput;
	}

	public String getzCand() {
		return zCand;
	}

	public void setzCand(String zCand) {
		this.zCand = zCand;
	}

	public List<String> getFcList() {
		return fcList;
	}

	public void setFcList(List<String> fcList) {
		this.fcList = fcList;
	}

	public void setFcInput(String fcInput) {
		this.fcInput = fcInput;
		// fcArray changes only when the input holds an apostrophe, so a single-segment input keeps
		// the previous array, which is null on a new object. For example, "ni'hao" gives ["ni",
		// "hao"].
		if(fcInput.contains("'")){
			fcArray=fcInput.split("'");
		}
		
	}

	public String[] getFcArray() {
		return fcArray;
	}

	public void setFcArray(String[] fcArray) {
		this.fcArray = fcArray;
	}

	private String[] fcArray;
	
	public boolean isdelFlag() {
		return delFlag;
	}

	public void setdelFlag(boolean delFlag) {
		this.delFlag = delFlag;
	}

	private List<String> candList = new ArrayList<String>();

	public List<String> getCandList() {
		return candList;
	}

	public void setCandList(List<String> candList) {
		this.candList = candList;
	}

	public native int GetPY(byte[] mPyBuf, int len, int i, int a);

	public native int GetWH(byte[] mPyBuf, int start, int end);

	public native char[] GetFcResult();

	/**
	 * Same comma splitting as in PinyinDecoder: stops at the first zero char and drops text after
	 * the last comma.
	 */
	public List<String> imeGetCandList(char[] mCandidateResult) {
		if (mCandidateResult != null) {
			List<String> allCandList = new ArrayList<String>();
			String tmpStr = "";
			for (int i = 0; i < mCandidateResult.length; i++) {
				int tmpChar = mCandidateResult[i];
				if (tmpChar == 0) {
					return allCandList;
				}
				if (tmpChar == ',') {
					allCandList.add(tmpStr);
					tmpStr = "";
				} else {
					tmpStr = tmpStr + mCandidateResult[i];
				}
			}
			return allCandList;
		} else {
			return null;
		}
	}

	/**
	 * Splits at apostrophes and stops at the first zero char, dropping the text after the last
	 * apostrophe; for example, "ni'hao" gives only ["ni"]. Null input gives null.
	 */
	public List<String> imeGetFcStr(char[] tempFcResult) {
		if (tempFcResult != null) {
			List<String> tempFc = new ArrayList<String>();
			String fcStr = "";
			for (int i = 0; i < tempFcResult.length; i++) {
				int tmpChar = tempFcResult[i];
				if (tmpChar == 0) {
					return tempFc;
				}
				if (tmpChar == '\'') {
					tempFc.add(fcStr);
					fcStr = "";
				} else {
					fcStr = fcStr + tempFcResult[i];
				}
			}
			return tempFc;
		} else {
			return null;
		}
	}

	public native char[] GetCandidateResult();

	static {
		try {
			System.loadLibrary("jni_pinyinime");
		} catch (UnsatisfiedLinkError ule) {
			Log.e("PinyinDecoderService",
					"WARNING: Could not load jni_pinyinime natives");
		}
	}

	public PinyinDecoderJNI(String input) {
		this.input = input;
	}
}
