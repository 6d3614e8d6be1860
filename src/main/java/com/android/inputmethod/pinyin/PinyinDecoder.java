/*
 * Keeps the spelling typed so far in sb and turns it into a paged candidate list by asking
 * mWuxingDecoderService. That service also supplies the PinyinDecoderJNI whose segment array
 * drives the caching of earlier top candidates. The IME calls preparePage to refresh candList,
 * then pageReady, pageForwardable and pageBackwardable to move through pageStart. It calls
 * chooseDecodingCandidate to commit a choice into pFirstCand and to shrink or clear sb.
 * resetCandidates returns every buffer, cache and page vector to the state the constructor sets
 * up. mWuxingDecoderService must be assigned before preparePage refreshes candidates.
 */
package com.android.inputmethod.pinyin;

import android.content.Context;

import com.android.inputmethod.pinyin.PinyinIME.ImeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Pinyin decoder to query the engine to get Pinyin and Chinese.
 */
public class PinyinDecoder {
	static final String TAG = "PinyinDecoder";

	private static final int MAX_PAGE_SIZE_DISPLAY = 10;

	/**
	 * Spelling length limit; isSplStrFull reports full one character before it, at 27.
	 */
	private static final int PY_STRING_MAX = 28;
	public boolean VFLAG = false;
	public double op1;
	public double op2;
	public String opStr;
	public String dot;
	/**
	 * Spelling typed so far; chooseDecodingCandidate and resetCandidates replace it with a new
	 * buffer rather than clearing it, so references taken earlier keep the old text.
	 */
	public StringBuffer sb = new StringBuffer();
	/**
	 * Text shown for the spelling; after a refresh it is the same object as sb, not a copy.
	 */
	public StringBuffer sbshow = new StringBuffer();
	// 备份上一次的输入内容
	public StringBuffer sbCopy = new StringBuffer();
	public StringBuffer sbshowCopy = new StringBuffer();
	/**
	 * Committed text built by chooseDecodingCandidate; depending on inputMode it is replaced by
	 * the chosen candidate or extended with it.
	 */
	public String pFirstCand = "";
	/**
	 * Starts from an empty spelling and is swapped for the service's object on each refresh.
	 */
	public PinyinDecoderJNI pinyinDecoderJNI = new PinyinDecoderJNI(sb
			.toString());
	public Context context;
	/**
	 * These static maps and lists are shared by every instance of the class.
	 */
	public static Map<String, List<String>> ymHashMap = new HashMap<String, List<String>>();
	public static Map<String, String> a_zHashMap = new HashMap<String, String>();
	public static Map<String, String> label_numMap = new HashMap<String, String>();
	public static Map<String, String> pinyin10keyMap = new HashMap<String, String>();
	public static List<String> symbols = new ArrayList<String>();
	public static List<String> smiles = new ArrayList<String>();
	public WuxingDecoderService mWuxingDecoderService;
	// Full sentence candidates list.
	public List<String> candList = new ArrayList<String>();
	
	// Page start position for the full sentence candidates.
	public Vector<Integer> pageStart = new Vector<Integer>();

	// Map the first Chinese character index to page.
	public Vector<Integer> mCnToPage = new Vector<Integer>();
	public StringBuffer mapStrShow = new StringBuffer();
	/**
	 * Segment count seen at the previous refresh; compared with tempFcArrayLen to tell whether the
	 * spelling gained or lost a segment.
	 */
	int fcArrayLen = 0;
	int tempFcArrayLen=0;
	int fcArrayLenBefore=0;
	boolean showPBallonHint = false;
	/**
	 * candCache is the top candidate for the previous segment count and cache the current top
	 * candidate. candCacheList is a stack of earlier top candidates, pushed as segments are added
	 * and popped as they are removed.
	 */
	private String candCache= null;
	private String cache = null;
	private List<String> candCacheList = new ArrayList<String>();
	public int mPageNoCalculated = 0;
	List<SoftKey> mNavigatorKeys = new ArrayList<SoftKey>();
	public SoftKey mPressedKey = null;
	/**
	 * Seeds page 0 to start at candidate 0 so preparePage(0) passes its size check before any
	 * paging has been computed.
	 */
	public PinyinDecoder() {
		// Initialize full sentence candidates related members.
		pageStart.clear();
		pageStart.add(0);
		mCnToPage.clear();
		mCnToPage.add(0);
		inputMode = 0;
	}

	// Reset the cached decoding state.
	public void resetCandidates() {
		sb = new StringBuffer();
		cache=null;
		candCache=null;
		fcArrayLen=0;
		// A fresh JNI object has no segment array and fcArrayLen is 0, so the next refresh sees
		// any segments as growth and starts a new cache stack.
		pinyinDecoderJNI = new PinyinDecoderJNI("");
		mPressedKey = null;
		candList.clear();
		candCacheList.clear();
		fcArrayLen = 0;
		sbCopy = new StringBuffer();
		sbshow = new StringBuffer();
		sbshowCopy = new StringBuffer();

		// Reset full sentence candidates related members.
		pageStart.clear();
		pageStart.add(0);
		mCnToPage.clear();
		mCnToPage.add(0);
		// Set to -1 here, whereas the field starts at 0.
		mPageNoCalculated = -1;
	}

	/**
	 * True only once the start of the following page is recorded; for example, pageNo 0 needs
	 * pageStart to hold at least two entries.
	 */
	public boolean pageReady(int pageNo) {
		if (pageNo < 0)
			return false;
		if (pageStart.size() > pageNo + 1) {
			return true;
		}
		return false;
	}

	/**
	 * Refreshes candList for the given mode, then reports whether this page's first candidate
	 * index falls inside the list. A page without a recorded start returns false without
	 * refreshing.
	 */
	public boolean preparePage(int pageNo, ImeState imState,
			boolean filterCandList, int inputMode) {
		if (pageNo < 0)
			return false;
		if (pageStart.size() <= pageNo) {
			return false;
		}
		// The startId is the first candidate for this page
		int startId = pageStart.elementAt(pageNo);

		// Runs even when filterCandList is true, but the refresh then returns at once and leaves
		// candList as it was.
		getCandidatesForCache(imState, filterCandList, inputMode);
		if (startId < candList.size()) {
			return true;
		}
		  
		return false;
	}

	/**
	 * Same as the other overload, but uses the inputMode field instead of a parameter.
	 */
	public boolean preparePage(int pageNo, ImeState imState,
			boolean filterCandList) {
		if (pageNo < 0)
			return false;
		if (pageStart.size() <= pageNo) {
			return false;
		}
		// The startId is the first candidate for this page
		int startId = pageStart.elementAt(pageNo);

		getCandidatesForCache(imState, filterCandList, inputMode);
		if (startId < candList.size()) {
			return true;
		}

		return false;
	}

	/**
	 * The next page needs both a recorded start and at least one candidate at that index; for
	 * example, a start of 10 with 10 candidates gives false.
	 */
	public boolean pageForwardable(int currentPage) {
		if (pageStart.size() <= currentPage + 1)
			return false;
		// The endId is the first candidate of the next page
		int endId = pageStart.elementAt(currentPage + 1);
		if (endId < candList.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Every page after the first can go back, so no check on pageStart is made.
	 */
	public boolean pageBackwardable(int currentPage) {
		if (currentPage > 0) {
			return true;
		}
		return false;
	}

	// Functions used to obtain information
	public boolean isSplStrFull() {
		return sb.length() >= PY_STRING_MAX - 1;
	}

	public boolean isCandidatesListEmpty() {
		return candList.size() == 0;
	}

	/**
	 * Matches only when testBuffer equals an entry exactly; a null list gives false.
	 */
	private boolean isPrefix(String testBuffer, String[] preList) {
		if (null == preList) {
			return false;
		}
		for (int pos = 0; pos < preList.length; pos++) {
			if (testBuffer.equals(preList[pos])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Raw mode flags tested against fixed values in chooseDecodingCandidate.
	 */
	public int inputMode;

	public native int GetPY(byte[] mPyBuf, int len, int i, int a);

	public native int InitializeMb(byte[] mUserDictName, byte[] mSysDictName,
			int len, int i, int a);

	public native char[] GetFcResult();

	public native char[] GetCandidateResult();

	private void processVSubsequent() {
	}

	private void processVInput(ImeState imeState) {
	}

	/**
	 * Queries the native engine directly: GetPY takes the spelling bytes, then the first-choice
	 * text is read from GetFcResult up to its first zero char and appended to sbshow with a
	 * separator. The result of GetCandidateResult is then split into candidates.
	 */
	private List<String> getCandidateList(String mComposing, ImeState imeState) {
		List<String> newCands = new ArrayList<String>();

		int testNum = GetPY(mComposing.getBytes(), mComposing
				.length(), 7, 0);
		List<String> newList = null;
		if (ImeState.STATE_INPUT == imeState
				|| ImeState.STATE_IDLE == imeState
				|| ImeState.STATE_COMPOSING == imeState) {

			char[] mFcResult = GetFcResult();
			String fcResult = "";
			for (int i = 0; i < mFcResult.length; i++) {
				int ch = mFcResult[i];
				if (ch == 0) {
					break;
				} else {
					fcResult = fcResult + mFcResult[i];
				}
			}
			sbshow.append(fcResult);
			sbshow.append(" | ");
			char[] mCandidateResult = GetCandidateResult();
			newList = imeGetCandList(mCandidateResult);

			// Composing state returns every candidate regardless of GetPY's result and leaves
			// pFirstCand alone.
			if (imeState == ImeState.STATE_COMPOSING) {
				newCands.addAll(newList);
				return newCands;
			}
			// Outside composing, a zero from GetPY empties the list, and pFirstCand is reset
			// either way.
			if (testNum == 0) {
				newList.clear();
			}
			pFirstCand = "";
			newCands.clear();
			newCands.addAll(newList);
			return newCands;
		} else if (ImeState.STATE_PREDICT == imeState) {

		} else if (ImeState.STATE_APP_COMPLETION == imeState) {

		}

		// Predict and completion states, like any other state, yield an empty list.
		return newCands;
	}

	private void processOthersInput(ImeState composing) {

	}
	
	/**
	 * Maps each character of ss through pinyin10keyMap and keeps characters that have no entry;
	 * for example, with only "2" mapped to "abc", "2x" becomes "abcx".
	 */
	private String getPinyin10keyMap(String ss) {
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < ss.length(); i++) {
			String tempCode = ss.substring(i, i + 1);
			String inputStr = pinyin10keyMap.get(tempCode);
			if (inputStr == null) {
				inputStr = tempCode;
			}
			temp.append(inputStr);
		}
		return temp.toString();
	}

	/**
	 * Refreshes candList from the service and updates the top-candidate cache by comparing the new
	 * segment count with the previous one.
	 */
	private void getCandidatesForCache(ImeState imeState,
			boolean filterCandList, int inputMode) {
		// With filtering on, nothing is refreshed and candList keeps its previous contents.
		if (filterCandList)
			return;
		List<String> newList = null;
		if (ImeState.STATE_INPUT == imeState || ImeState.STATE_IDLE == imeState
				|| ImeState.STATE_COMPOSING == imeState) {
			 
				newList = mWuxingDecoderService.imGetChoiceList(sb, inputMode);
			 
			// Adopts the service's JNI object so later segment lookups see this decoding; a null
			// segment array counts as zero segments.
			pinyinDecoderJNI = mWuxingDecoderService.getPinyinDecoderJNI();
			if(pinyinDecoderJNI.getFcArray()==null)
				tempFcArrayLen = 0;
			else
			tempFcArrayLen = pinyinDecoderJNI.getFcArray().length;
		} 
		 
		// When the segment count grew, the old top candidate is pushed and becomes candCache, and
		// the new list's first item becomes cache (null when the list is empty). For example,
		// counts 1 then 2 with old top "A" give candCache "A" and stack ["A"]. When cache is null,
		// only cache is set.
		if(tempFcArrayLen > fcArrayLen){
			if(cache !=null) {
				
				if(candCacheList.size()==0){
					
					candCache = cache;
					candCacheList.add(cache);
					cache = newList.size() > 0 ? newList.get(0) : null;
				}else{//candCacheList 大于0
					
					candCache = cache;
					candCacheList.add(cache);
					cache = newList.size() > 0 ? newList.get(0) : null;
				}
				 
				
			}else{ 
				cache = newList.size() > 0 ? newList.get(0) : null;
				
			}
		}
		else if(tempFcArrayLen == fcArrayLen){
			cache = newList.size() > 0 ? newList.get(0) : "";
		}
		else{
				
				// When the count shrank, cache is replaced and the latest pushed top is popped.
				// candCache then points at the new stack top, or keeps its old value when the
				// stack is now empty.
				cache = newList.size() > 0 ? newList.get(0) : "";
				if(candCacheList.size() > 0){
					candCacheList.remove(candCacheList.size()-1);
					if(candCacheList.size() > 0){
						candCache = candCacheList.get(candCacheList.size()-1);
					}
				}
		}
		// Recorded for comparison on the next refresh.
		fcArrayLen=tempFcArrayLen;
		candList.clear();
		candList.addAll(newList);
		// Makes sbshow the same buffer object as sb, so text added to one appears in the other
		// until either is replaced.
		sbshow = sb;
		 
	}

	/**
	 * Splits at commas and stops at the first zero char, dropping any text after the last comma;
	 * for example, "ab,cd,e" gives ["ab", "cd"]. Null input gives null.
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
	 * Calls GetPY with the same fixed trailing arguments, 7 and 0, as getCandidateList.
	 */
	public int imSearch(byte[] mPyBuf, int mPyLenbyte) {
		return GetPY(mPyBuf, mPyLenbyte, 7, 0);
	}

	// Choose a candidate; the handling depends on the raw input mode flags.
	public void chooseDecodingCandidate(int choiceId) {
		// Throws if choiceId is outside candList.
		String candidateSel = candList.get(choiceId);

		
		// pFirstCand may be appended to below, so a null is turned into an empty string first.
		if(this.pFirstCand == null){
			this.pFirstCand = "";
		}
		// For these two mode values the committed text depends on the index. Index 0 gives the
		// choice alone; otherwise the choice is appended to pFirstCand when there is no candCache,
		// or follows candCache. The spelling is then cleared in full.
		if(inputMode==1627389952||inputMode==-2130706432){
			// The two sub-branches differ only in leaving cache and candCache null (more than
			// three segments) or empty.
			if(pinyinDecoderJNI.getFcArray()!=null && pinyinDecoderJNI.getFcArray().length-1 > 2  ){
				if(choiceId == 0){
					this.pFirstCand = candidateSel;
				}
				else if(candCache == null){
					this.pFirstCand += candidateSel;
				}else{
					this.pFirstCand = candCache + candidateSel;
				}
				sbshow = new StringBuffer();
				sb = new StringBuffer();
				candCache = null;
				cache = null;
			}else{
				if(choiceId == 0){
					this.pFirstCand = candidateSel;
				}
				else if(candCache == null){
					this.pFirstCand += candidateSel;
				}else{
					this.pFirstCand = candCache + candidateSel;
				}
				sbshow = new StringBuffer();
				sb = new StringBuffer();
				cache = "";
				candCache ="";
			}
		} else if (inputMode == 1895825408||inputMode == -1862270976) {
			this.pFirstCand = candidateSel;
			if (choiceId == 0) {
				 
				sbshow = new StringBuffer();
				sb = new StringBuffer();
			}

			else {
				// With no segments (one syllable, no separator) the candidate covers the whole spelling
				if (!this.pFirstCand.equals(pinyinDecoderJNI.getInput())
						&& pinyinDecoderJNI.getFcArray() != null) {

					String sbTemp = "";
					String str = "";
					
					int countNum = 0;
					// Takes one segment per chosen character, capped at the segment count.
					if(candidateSel.length()> pinyinDecoderJNI.getFcArray().length){
						countNum = pinyinDecoderJNI.getFcArray().length ;
					}else{
						countNum =  candidateSel.length() ;
					}
					// Join the spelling segments covered by the chosen candidate
					for(int i=0;i< countNum;i++){
						str+=pinyinDecoderJNI.getFcArray()[i];
					}
					 
					// The spelling is trimmed past the joined segments only when there are more
					// than two segments. For example, sb "nihaoma" with segments ni, hao, ma and a
					// two-character choice gives str "nihao" and leaves "ma". With two or fewer
					// segments sbTemp stays empty and the spelling is cleared.
					if (pinyinDecoderJNI.getFcArray().length > 2) {
						sbTemp = sb.substring(sb.indexOf(str)+str.length());
					}
					sb = new StringBuffer(sbTemp);
					sbshow = sb;

				} else {
	
					sbshow = new StringBuffer();
					sb = new StringBuffer();
				}
			}
		} else if (inputMode == 1342177280) {
			// Commits the choice and clears the spelling.
			this.pFirstCand = candidateSel;
			sbshow = new StringBuffer();
			sb = new StringBuffer();
		} else {
			// Any other mode clears the spelling but leaves pFirstCand unchanged.
			sbshow = new StringBuffer();
			sb = new StringBuffer();
		}
		return;
	}

	public String getCandCache() {
		return candCache;
	}

	public void setCandCache(String candCache) {
		this.candCache = candCache;
	}
	
	
}
