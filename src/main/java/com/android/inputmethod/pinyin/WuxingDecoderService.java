/*
 * Decodes typed key sequences into candidate lists for an input method, as an Android service that
 * clients in the same process reach through the binder returned by onBind. onCreate starts a
 * thread that records the user dictionary path and creates the PinyinDecoderJNI engine.
 * imGetChoiceList joins that thread, feeds the input to the engine's GetWH or GetPY depending on
 * the mode value, and keeps the candidate list, segment list, segment array, joined segment string
 * and delete flag inside the engine between calls, so each call builds on the one before. ImSearch
 * instead looks the whole input up in the dict26 and dict9 maps, which dictionaryProcess and
 * dictionaryProcessByFrequency fill one source line at a time; the latter keeps frequencies in
 * candFreq_Map and uses findCandIndex to order candidates. Apart from ImSearch, the Im and Sync
 * methods return fixed values.
 */
package com.android.inputmethod.pinyin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WuxingDecoderService extends Service {

    /**
     * Size of the byte buffer that initPinyinEngine hands to getUsrDictFileName, which writes one
     * byte per path character plus a closing 0. A path of 99 characters fills it exactly; a longer
     * one makes the writes run past its end with an ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_PATH_FILE_LENGTH = 100;
    /**
     * Absolute path of usr_dict.dat in the app's private files directory, set by the thread
     * started in onCreate. It stays null until that thread runs, and getUsrDictFileName reads its
     * length, so the engine setup must come after it is set.
     */
    private String mUsr_dict_file = null;
    /**
     * Selectors for the dict argument of dictionaryProcess and dictionaryProcessByFrequency; any
     * other value sends the parsed entry into a local map that is then dropped.
     */
    private static int DICT26 = 26;
    private static int DICT9 = 9;
    /**
     * Key to candidate list for the two mode values that ImSearch sends here; null until a
     * dictionary method is first called with DICT9.
     */
    private HashMap<String, ArrayList<String>> dict9;
    /**
     * Key to candidate list for the other two ImSearch mode values; filled by the dictionary
     * methods with DICT26, or by ImSearch from Settings when it is still null at search time.
     */
    private HashMap<String, ArrayList<String>> dict26;
    /**
     * Result of the latest ImSearch. It is the list object held in dict26 or dict9 for the key,
     * not a copy, so changing its contents changes that dictionary entry too; once a search
     * returns it is never null.
     */
    private ArrayList<String> mCandList = new ArrayList<String>();
    /**
     * Engine whose lists and flags carry decoding state from one imGetChoiceList call to the next.
     * It is created by initPinyinEngine on the background thread, replaced by imGetChoiceList on
     * every call in one mode, and created there in another mode if still null.
     */
    private PinyinDecoderJNI pinyinDecoderJNI;

    /**
     * Returns the shared engine, which may still be null if called before the onCreate thread has
     * finished, since only imGetChoiceList waits for that thread.
     */
    public PinyinDecoderJNI getPinyinDecoderJNI() {
        return pinyinDecoderJNI;
    }

    /**
     * Thread started in onCreate; imGetChoiceList joins it before touching the engine, and a join
     * on an already finished thread returns at once.
     */
    private Thread backgroundThread;
    /**
     * Frequencies parallel to the candidate lists as built by dictionaryProcessByFrequency: for a
     * key, the value at position i is the frequency of candidate i. That method uses this one map
     * for both DICT26 and DICT9, so a key present in both dictionaries shares a single frequency
     * list.
     */
    private HashMap<String, ArrayList<Integer>> candFreq_Map;

    private static boolean inited = false;

    // Binder given to clients
    private final IBinder mBinder = new WuxingServiceBinder();

    /**
     * Local binder: a client in the same process casts the IBinder from onBind to this type and
     * calls getService to get the running service object and call its methods directly.
     */
    class WuxingServiceBinder extends Binder {
        WuxingDecoderService getService() {
            // Return this service instance so clients can call its methods
            return WuxingDecoderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind, whatever the intent, gets the same binder instance.
        return mBinder;
    }

    protected void ImSetMaxLens(int max_sps_len, int max_hzs_len) {
    }

    /**
     * Looks the whole buffer up as one key, with no lower-casing, while the keys that
     * dictionaryProcess stores are lower case. Mode values 1627389952 and 1895825408 read dict26,
     * -1862270976 and -2130706432 read dict9. Any other mode assigns nothing, so mCandList keeps
     * the previous search's list and its size is returned again. Example: after a search that
     * found three candidates, a call with an unlisted mode returns 3.
     */
    protected int ImSearch(final StringBuffer buf, int pyLen, int mCurrentInputMode) {
        String key = buf.toString();

        if(mCurrentInputMode == 1627389952 || mCurrentInputMode == 1895825408) {
        		// dict26 is loaded from Settings only on first use, and only if dictionaryProcess
        		// has not already built it. dict9 has no such fallback: until it is filled, a
        		// search in the other modes finds nothing.
        		if (dict26 == null) {
        			dict26 = Settings.getMap("Dict_26");
        		}
        		// HashMap.get returns null for an unknown key, which finds no candidates.
        		mCandList = dict26.get(key);
        }else if(mCurrentInputMode == -1862270976 || mCurrentInputMode == -2130706432) {
        		mCandList = dict9 != null ? dict9.get(key) : null;
        }
        // Turns a missing key or a missing dict9 into an empty list, so the count is 0 rather than
        // an exception, and mCandList is not left null for later reads.
        if (mCandList == null) {
            mCandList = new ArrayList<String>();
        }
        return mCandList.size();
    }

    protected int ImDelSearch(int pos, boolean is_pos_in_splid,
            boolean clear_fixed_this_step) {

        return 0;
    }

    protected void ImResetSearch() {
    }

    protected int ImAddLetter(byte ch) {

        return 0;
    }

    protected String ImGetPyStr(boolean decoded) {

        return null;
    }

    protected int ImGetPyStrLen(boolean decoded) {
        return 0;
    }

    protected int[] ImGetSplStart() {
        return null;
    }

    protected String ImGetChoice(int choice_id) {
  
        return null;
    }

    protected int ImChoose(int choice_id) {
        return 0;
    }

    protected int ImCancelLastChoice() {
        return 0;
    }

    protected int ImGetFixedLen() {
        return 0;
    }

    protected void ImFlushCache() {
    }

    protected boolean ImCancelInput() {

        return false;
    }

    protected int ImGetPredictsNum(String fixed_str) {

        return 0;
    }

    protected void SyncClearLastGot() {
    }

    protected int SyncGetTotalCount() {
        return 0;
    }

    protected int SyncGetLastCount() {

        return 0;
    }

    protected String SyncGetLemmas() {

        return null;
    }

    protected int SyncPutLemmas(String lemmas) {

        return 0;
    }

    protected void SyncFinish() {
        return;
    }

    protected boolean SyncBegin(byte[] fileName) {
        return false;
    }

    protected String SyncUserDict(byte[] fileName, String action) {

        return null;
    }

    protected String ImGetPredictItem(int predict_no) {
      
        return null;
    }

    protected int syncGetCapacity() {

        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The file work and engine setup run off the main thread. Until this thread finishes,
        // mUsr_dict_file and pinyinDecoderJNI may still be null; imGetChoiceList waits for it.
        backgroundThread = new Thread(new Runnable() {
            public void run() {
                // getFileStreamPath only builds the path inside the app's private files directory;
                // the file need not exist yet.
                mUsr_dict_file = getFileStreamPath("usr_dict.dat").getPath();
                try {
                    // Mode 0 is the private mode: this creates, or empties, a file named dummy and
                    // closes it at once, which also makes the files directory exist. Failures are
                    // swallowed so the engine setup below still runs.
                    FileOutputStream os = openFileOutput("dummy", 0);
                    os.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
                // Must follow the path assignment above, because getUsrDictFileName reads
                // mUsr_dict_file and would throw a NullPointerException on null.
                initPinyinEngine();
            }
        }, "BackgroundThread");
        // onCreate returns without waiting, so the service can be bound while the engine is still
        // being created.
        backgroundThread.start();
    }

    private boolean ImOpenDecoderFd() {
        return true;
    }

    /**
     * The 100-byte buffer is never null here, so getUsrDictFileName returns true whenever the copy
     * finishes without throwing, and the engine is then created with an empty input string. The
     * copied name itself is not passed to the constructor.
     */
    private void initPinyinEngine() {
        byte[] fileName = new byte[MAX_PATH_FILE_LENGTH];
        if (getUsrDictFileName(fileName)) {
            pinyinDecoderJNI = new PinyinDecoderJNI("");
        }
    }

    /**
     * Adds one entry parsed from a source line of the form key_candidate-rest: the key is the text
     * before the first underscore, lower-cased, and the candidate is the text between that
     * underscore and the first hyphen, appended at the end of the key's list. Example: "AB_xy-3*"
     * adds "xy" to the list under "ab". A line whose first hyphen is missing or comes before its
     * underscore throws StringIndexOutOfBoundsException. The candFreqMap argument is not read.
     */
    private void dictionaryProcess(String source, int dict, HashMap<String, ArrayList<Integer>> candFreqMap) {
    		HashMap<String, ArrayList<String>> candMap = new HashMap<String, ArrayList<String>>();
    		
    		// The selected dictionary is created before the source is checked, so even a null or
    		// underscore-free line leaves dict26 non-null, which in turn stops ImSearch from
    		// loading Dict_26 from Settings.
    		if(dict == DICT26) {
        		if (dict26 == null) {
        			dict26 = new HashMap<String, ArrayList<String>>();
        		}
        		candMap = dict26;
        	} else if(dict == DICT9) {
        		if (dict9 == null) {
        			dict9 = new HashMap<String, ArrayList<String>>();

        		}
        		candMap = dict9;
        	}
    	
        // Lines without an underscore add nothing beyond the map created above.
        if (source == null || !source.contains("_")) {
            return;
        } else {
            String keyStr;
            // Both branches lower-case the key, unlike dictionaryProcessByFrequency, which keeps
            // DICT9 keys as given.
            if (dict == DICT26){
            		keyStr = source.substring(0, source.indexOf("_")).toLowerCase();
            } else {
            		keyStr = source.substring(0, source.indexOf("_")).toLowerCase();
            }
            String candidateStr = source.substring(source.indexOf("_") + 1,
                    source.indexOf("-"));
            // The existing list for the key is appended to in place, so put only matters for a key
            // seen for the first time. With a selector other than DICT26 or DICT9 this list stays
            // the fresh one and goes into the local map, which nothing keeps.
            ArrayList<String> candList = new ArrayList<String>();
            if(dict == DICT26){
            		candList = dict26.get(keyStr);
            } else if(dict == DICT9){
            		candList = dict9.get(keyStr);
            }
 
            if (candList == null) {
                candList = new ArrayList<String>();
            }
            candList.add(candidateStr);
            candMap.put(keyStr, candList);
            
            // candMap is already the field's own map at this point, so these assignments store the
            // same object again.
            if(dict == DICT26){
        		dict26 = candMap;
        	} else if(dict == DICT9){
        		dict9 = candMap;
        	}
        }

    }
    
    
    /**
     * Like dictionaryProcess but for lines of the form key_candidate-frequency*rest, with the
     * frequency between the first hyphen and the first asterisk. Each key's candidates stay in
     * descending frequency because the candidate and its frequency are inserted at the same index,
     * the one findCandIndex returns. Example: with frequencies [9, 5, 2], a new 7 goes to index 1,
     * giving [9, 7, 5, 2]; another 5 is also placed at index 1, ahead of the existing 5.
     */
    private void dictionaryProcessByFrequency(String source, int dict, HashMap<String, ArrayList<Integer>> candFreqMap) {
		HashMap<String, ArrayList<String>> candMap = new HashMap<String, ArrayList<String>>();

		if(dict == DICT26) {
    		if (dict26 == null) {
    			dict26 = new HashMap<String, ArrayList<String>>();
    		}
    		candMap = dict26;
    		// The candFreqMap argument is replaced by the shared candFreq_Map field for both
    		// selectors; it is only used as passed for other selector values.
    		candFreqMap = candFreq_Map;
    	} else if(dict == DICT9) {
    		if (dict9 == null) {
    			dict9 = new HashMap<String, ArrayList<String>>();

    		}
    		candMap = dict9;
    		candFreqMap = candFreq_Map;
    	}
    	// Creates the frequency map on first use; it reaches candFreq_Map through the assignments
    	// at the end.
    	if(candFreqMap == null) {
    		candFreqMap = new HashMap<String, ArrayList<Integer>>();
    	}
    	
        if (source == null || !source.contains("_")) {
            return;
        } else {
            String keyStr;
            if (dict == DICT26){
            		keyStr = source.substring(0, source.indexOf("_")).toLowerCase();
            } else {
            		// DICT9 keys keep their case here.
            		keyStr = source.substring(0, source.indexOf("_"));
            }
            String candidateStr = source.substring(source.indexOf("_") + 1,
                    source.indexOf("-"));
            // A missing asterisk, or one before the hyphen, throws StringIndexOutOfBoundsException
            // here, outside the try below.
            String candFrequency = source.substring(source.indexOf("-") + 1,
                    source.indexOf("*"));
            ArrayList<String> candList = new ArrayList<String>();
            if(dict == DICT26){
            		candList = dict26.get(keyStr);
            } else if(dict == DICT9){
            		candList = dict9.get(keyStr);
            }
            // The frequency list is read before the candidate check. When the key has no
            // candidates yet, both lists start empty, dropping any frequency list already stored
            // under it. When candidates exist but no frequency list does, as for keys added by
            // dictionaryProcess, findCandIndex returns -1 and the insert throws.
            ArrayList<Integer> candFreqList = candFreqMap.get(keyStr);
            if (candList == null) {
                candList = new ArrayList<String>();
                candFreqList = new ArrayList<Integer>();
            }
            // A non-numeric frequency or a thrown insert is caught and printed; the candidate is
            // then not added.
            try {
            	int index = findCandIndex(Integer.valueOf(candFrequency), candFreqList);
	            candList.add(index, candidateStr);
	            candFreqList.add(index, Integer.valueOf(candFrequency));
            } catch (Exception e) {
            	e.printStackTrace();
            }

            // Both lists are stored even when the insert above threw, so a key seen for the first
            // time can be left with two empty lists.
            candMap.put(keyStr, candList);
            candFreqMap.put(keyStr, candFreqList);
            if(dict == DICT26){
        		dict26 = candMap;
        		candFreq_Map = candFreqMap;
        	} else if(dict == DICT9){
        		dict9 = candMap;
        		candFreq_Map = candFreqMap;
        	}
        }

    }

    /**
     * Appends every candidate of candList to the lists of keyStr's proper prefixes, shortest
     * first, stopping at the first prefix with no entry in candMap; keyStr's own entry is never
     * changed. Example: for "abc", if "a" and "ab" both have lists, each gets candList appended;
     * if "a" has none, nothing changes. An empty keyStr does nothing, and the lists are changed in
     * place, so the put only stores the same object again.
     */
    private void processStartWithinput(String keyStr, ArrayList<String> candList,
            HashMap<String, ArrayList<String>> candMap) {
        for (int i = 0; i < keyStr.length(); i++) {
            String newStr = keyStr.substring(0, i + 1);
            ArrayList<String> temp = candMap.get(newStr);
            if (temp == null) {
                break;
            }
            // Reached only when every shorter prefix and the whole key have entries; the loop ends
            // here without touching the key's own list.
            if (newStr.length() == keyStr.length()) {
            		break;
            }else {
                temp.addAll(candList);
                candMap.put(newStr, temp);
            }
        }

    }
    
   /**
    * Returns where a new frequency goes in a list sorted from highest to lowest so that the order
    * holds: -1 for a null list, 0 for an empty list or a value above the first, the list size for
    * a value below the last, otherwise the binary search result. A tie returns the index of some
    * equal element, so the new value lands before it. Example: 7 in [9, 5, 2] gives 1, and 1 in
    * [9, 5, 2] gives 3.
    */
   int findCandIndex(int keyVal, ArrayList<Integer> list){
        // 二分法查找：列表按频率从高到低排列
        if(list == null){
            return -1;
        } else if(list.size() == 0) {
        		return 0;
        }
        
        int startIndex = 0;// 开始位置
        int endIndex = list.size() - 1;// 结束位置
        int index = -1;// 关键字在数组中的位置
        
        // index is set here but the method returns startIndex, which is still 0.
        if( keyVal > list.get(startIndex) ) {
        		index = 0;
        } else if ( keyVal < list.get(endIndex) ) {
        		return list.size();
        } else {
        
        // Throughout the search every element before startIndex is greater than keyVal and every
        // element after endIndex is smaller, since the list descends.
        while (startIndex <= endIndex) {
        // 获取中间位置
        index = (startIndex + endIndex) / 2;
        // 如果查找的值比中间值小，则向前查找
        if (keyVal < list.get(index)) {
            startIndex = index + 1;
        // 查找的值比中间值大，则向后查找
        } else if (keyVal > list.get(index)) {
            endIndex = index - 1;
        // 否则找到关键字
        } else {
            return index;
        }       
        }
        }
        // When the loop ends, startIndex is endIndex + 1: the first position whose element is
        // smaller than keyVal, so inserting there keeps the list descending.
        return startIndex;
    }

    /**
     * Copies the dictionary path into fileName one byte per character, keeping only the low 8 bits
     * of each char, and ends it with a 0 byte. Returns false only for a null buffer; a null path,
     * or one longer than the buffer minus one, throws instead.
     */
    private boolean getUsrDictFileName(byte[] fileName) {
        if (fileName != null) {
            for (int i = 0; i < mUsr_dict_file.length(); i++) {
                fileName[i] = (byte) mUsr_dict_file.charAt(i);
            }
            fileName[mUsr_dict_file.length()] = 0;
            return true;
        }
        return false;
    }


	/**
	 * Decodes mSurface and returns the candidates, branching on four mode values and leaving the
	 * decode state in the engine for the next call. 1627389952 and -2130706432 start with GetWH,
	 * the second passing 9 instead of 26 on its first decode only; 1895825408 uses GetPY and
	 * builds on the stored segments; -1862270976 decodes from scratch with a new engine every
	 * time. Any other mode returns an empty list.
	 */
	public List<String> imGetChoiceList(StringBuffer mSurface, int mCurrentInputMode) {
		// The engine is set up by onCreate's thread: wait for it, so that it neither is missing
		// here nor replaces an engine this call made.
		try {
			backgroundThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		List<String> temp = new ArrayList<String>();
		List <String> tempFc = new ArrayList<String>();
		
		if(mCurrentInputMode == 1627389952){
			String inputStr = String.valueOf(mSurface);
			pinyinDecoderJNI.setInput(inputStr);
			// A len above zero is treated as a match for the whole input and 0 as no match, which
			// starts the fallbacks below. Any other nonzero len skips them and returns an empty
			// candidate list.
			int len = pinyinDecoderJNI.GetWH(inputStr.getBytes(), inputStr.length(), 26);
			char[] tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
			char[] tempFcResult = pinyinDecoderJNI.GetFcResult();
			List<String> newCandList = null;
			String newInputStr1= "";
			String newInputStr = "";
			// A match replaces the engine's candidate list with the converted candidates.
			if(len > 0){
				temp = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
				pinyinDecoderJNI.setCandList(temp);
			}
			
			if(len == 0){
				// A one-character input that does not match becomes its own candidate and segment
				// in the branch further down.
				if(inputStr.length() != 1){
							// Retries with only the last character, to learn whether the newest
							// key decodes on its own.
							newInputStr = inputStr.substring(inputStr.length()-1);
                            len = pinyinDecoderJNI.GetWH(newInputStr.getBytes(), newInputStr.length(), 26);
                            tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                            tempFcResult = pinyinDecoderJNI.GetFcResult();
                            // Neither the whole input nor its last key decodes. The next try is
                            // the last stored segment with the last key appended, or that segment
                            // on its own when delFlag is set.
                            if(len == 0){
                            		tempFc = pinyinDecoderJNI.getFcList();
                                if(pinyinDecoderJNI.isdelFlag()) {
                                    newInputStr1 = tempFc.get(tempFc.size()-1);
                                }else {
                                    newInputStr1 = tempFc.get(tempFc.size()-1) + inputStr.substring(inputStr.length()-1);
                                }
                                len = pinyinDecoderJNI.GetWH(newInputStr1.getBytes(), newInputStr1.length(), 26);
                                tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                                tempFcResult = pinyinDecoderJNI.GetFcResult();
                                // Still no match: the first candidate becomes the raw input, and
                                // unless delFlag is set the last key is added as a new segment of
                                // its own.
                                if(len == 0){
                                	if(pinyinDecoderJNI.delFlag) {
                                		pinyinDecoderJNI.getCandList().set(0, inputStr);
                                		String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                		
                                	} else {
                                		pinyinDecoderJNI.getCandList().set(0, inputStr);
                                		pinyinDecoderJNI.getFcList().add(inputStr.substring(inputStr.length()-1));
                                		String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                		
                                	}
                                }else {
                                	// The joined segment decodes, so its first candidate is glued
                                	// onto the previous first candidate and put in front. Example:
                                	// with candidates [X, Y] and new ones [Z, W], the list becomes
                                	// [XZ, X, Y, Z, W], so index 1 holds the previous top
                                	// candidate. The last segment is then replaced by the joined
                                	// string.
                                	newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                                	String firstWord = pinyinDecoderJNI.getCandList().get(0) + newCandList.get(0);
                                    pinyinDecoderJNI.getCandList().add(0, firstWord);
                                    pinyinDecoderJNI.getCandList().addAll(newCandList);
                                    pinyinDecoderJNI.getFcList().set(pinyinDecoderJNI.getFcList().size()-1, newInputStr1);
                                    String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[tempFc.size()]);
                            		
                            		pinyinDecoderJNI.setFcArray(newFcArray);
                                }
                                // Segments are joined with an apostrophe after each one, so [ab,
                                // cd] gives ab'cd'.
                                String FcStr = "";
                        		for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
                            		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
                        		}
                        		// delFlag is cleared after this branch, so the next call takes the
                        		// non-delete paths unless the flag is set again.
                        		pinyinDecoderJNI.setdelFlag(false);
                        		pinyinDecoderJNI.setFcInput(FcStr);
                        		temp = pinyinDecoderJNI.getCandList();
                        		
                            }else{
                            		// The last key decodes alone; next it is tried joined to the
                            		// last stored segment.
                            		newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                            		newInputStr1 = pinyinDecoderJNI.getFcList().get(pinyinDecoderJNI.getFcList().size()-1) + inputStr.substring(inputStr.length()-1);
                                    len = pinyinDecoderJNI.GetWH(newInputStr1.getBytes(), newInputStr1.length(), 26);
                                    tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                                    // The joined segment does not decode: the last key opens a new
                                    // segment, and its first candidate is glued onto the previous
                                    // first candidate at the front, as in the example above.
                                    if(len == 0){
                                    		pinyinDecoderJNI.getFcList().add(inputStr.substring(inputStr.length()-1));
                                    		String firstWord = pinyinDecoderJNI.getCandList().get(0) + newCandList.get(0);
                                        pinyinDecoderJNI.getCandList().add(0, firstWord);
                                        pinyinDecoderJNI.getCandList().addAll(newCandList);
                                        String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                    }else {
                                    		newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                                    		// Index 1 holds the previous top candidate, because
                                    		// index 0 holds an earlier combined entry; a one-entry
                                    		// list keeps its entry. Clearing from index 2 onward
                                    		// keeps only those two before the new candidates are added.
                                    		String firstWord = pinyinDecoderJNI.getCandList().size() <= 1 ? pinyinDecoderJNI.getCandList().get(0)
                                    		        : pinyinDecoderJNI.getCandList().get(1) + newCandList.get(0);
                                    		
                                    		
                                        pinyinDecoderJNI.getCandList().set(0, firstWord);
                                        if(pinyinDecoderJNI.getCandList().size() > 2) {
                                            pinyinDecoderJNI.getCandList().subList(2, pinyinDecoderJNI.getCandList().size()).clear();
                                        }
                                        pinyinDecoderJNI.getCandList().addAll(newCandList);
                                        // The last segment absorbs the new key, so the segment
                                        // count stays the same.
                                        pinyinDecoderJNI.getFcList().set(pinyinDecoderJNI.getFcList().size()-1, newInputStr1);
                                        String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                    }
                                    
                                    String FcStr = "";
                            		for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
                                		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
                            		}
                            		pinyinDecoderJNI.setFcInput(FcStr);
                            		temp = pinyinDecoderJNI.getCandList();
                            		
                            }
					
				}else{
					// Single-key input that does not decode: the key itself is the only candidate
					// and the only segment. tempFc is still the empty list made at the start in
					// this mode, so the check below always adds the key.
					temp.clear();
					temp.add(inputStr);
					pinyinDecoderJNI.setCandList(temp);
					if(tempFc.size() == 0){
						tempFc.add(inputStr);
					}
					String[] newFcArray = tempFc.toArray(new String[tempFc.size()]);
					pinyinDecoderJNI.setFcArray(newFcArray);
					pinyinDecoderJNI.setFcList(tempFc);
					pinyinDecoderJNI.setInput(inputStr);
					
				}
				// Every no-match path ends here: the joined segment string is rebuilt from the
				// stored segment array and the engine's candidate list is returned.
				String FcStr = "";
				for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
		    		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
				}
				pinyinDecoderJNI.setFcInput(FcStr);
				temp = pinyinDecoderJNI.getCandList();
				return temp;
				}else{
				String FcStr = "";
				// Match, or a nonzero len: the segments reported by the engine replace the stored
				// list, array and joined string, and the candidates set above, or the empty list
				// for a negative len, are returned.
				tempFc = pinyinDecoderJNI.imeGetFcStr(tempFcResult);
				String[] FcArray = tempFc.toArray(new String[tempFc.size()]);
				for(int i=0; i < FcArray.length; i++){
					FcStr = FcStr + FcArray[i] + "'";
				}
				pinyinDecoderJNI.setFcInput(FcStr);
				pinyinDecoderJNI.setFcList(tempFc);
				pinyinDecoderJNI.setFcArray(FcArray);
				return temp;
			}
		}else if(mCurrentInputMode == -2130706432){
			String inputStr = String.valueOf(mSurface);
			pinyinDecoderJNI.setInput(inputStr);
			int len = pinyinDecoderJNI.GetWH(inputStr.getBytes(), inputStr.length(), 9);
			char[] tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
			char[] tempFcResult = pinyinDecoderJNI.GetFcResult();
			List<String> newCandList = null;
			String newInputStr1= "";
			String newInputStr = "";
			if(len > 0){
				temp = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
				pinyinDecoderJNI.setCandList(temp);
			}
			
			if(len == 0){
				if(inputStr.length() != 1){
							newInputStr = inputStr.substring(inputStr.length()-1);
                            len = pinyinDecoderJNI.GetWH(newInputStr.getBytes(), newInputStr.length(), 26);
                            tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                            tempFcResult = pinyinDecoderJNI.GetFcResult();
                            if(len == 0){
                            		tempFc = pinyinDecoderJNI.getFcList();
                                if(pinyinDecoderJNI.isdelFlag()) {
                                    newInputStr1 = tempFc.get(tempFc.size()-1);
                                }else {
                                    newInputStr1 = tempFc.get(tempFc.size()-1) + inputStr.substring(inputStr.length()-1);
                                }
                                len = pinyinDecoderJNI.GetWH(newInputStr1.getBytes(), newInputStr1.length(), 26);
                                tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                                tempFcResult = pinyinDecoderJNI.GetFcResult();
                                if(len == 0){
                                	if(pinyinDecoderJNI.delFlag) {
                                		pinyinDecoderJNI.getCandList().set(0, inputStr);
                                		String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                		
                                	} else {
                                		pinyinDecoderJNI.getCandList().set(0, inputStr);
                                		pinyinDecoderJNI.getFcList().add(inputStr.substring(inputStr.length()-1));
                                		String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                		
                                	}
                                }else {
                                	newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                                	String firstWord = pinyinDecoderJNI.getCandList().get(0) + newCandList.get(0);
                                    pinyinDecoderJNI.getCandList().add(0, firstWord);
                                    pinyinDecoderJNI.getCandList().addAll(newCandList);
                                    pinyinDecoderJNI.getFcList().set(pinyinDecoderJNI.getFcList().size()-1, newInputStr1);
                                    String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[tempFc.size()]);
                            		
                            		pinyinDecoderJNI.setFcArray(newFcArray);
                                }
                                String FcStr = "";
                        		for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
                            		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
                        		}
                        		pinyinDecoderJNI.setdelFlag(false);
                        		pinyinDecoderJNI.setFcInput(FcStr);
                        		temp = pinyinDecoderJNI.getCandList();
                        		
                            }else{
                            		newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                            		newInputStr1 = pinyinDecoderJNI.getFcList().get(pinyinDecoderJNI.getFcList().size()-1) + inputStr.substring(inputStr.length()-1);
                                    len = pinyinDecoderJNI.GetWH(newInputStr1.getBytes(), newInputStr1.length(), 26);
                                    tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                                    if(len == 0){
                                    		pinyinDecoderJNI.getFcList().add(inputStr.substring(inputStr.length()-1));
                                    		String firstWord = pinyinDecoderJNI.getCandList().get(0) + newCandList.get(0);
                                        pinyinDecoderJNI.getCandList().add(0, firstWord);
                                        pinyinDecoderJNI.getCandList().addAll(newCandList);
                                        String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                    }else {
                                    		newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                                    		String firstWord = pinyinDecoderJNI.getCandList().size() <= 1 ? pinyinDecoderJNI.getCandList().get(0)
                                    		        : pinyinDecoderJNI.getCandList().get(1) + newCandList.get(0);
                                    		
                                    		
                                        pinyinDecoderJNI.getCandList().set(0, firstWord);
                                        if(pinyinDecoderJNI.getCandList().size() > 2) {
                                            pinyinDecoderJNI.getCandList().subList(2, pinyinDecoderJNI.getCandList().size()).clear();
                                        }
                                        pinyinDecoderJNI.getCandList().addAll(newCandList);
                                        pinyinDecoderJNI.getFcList().set(pinyinDecoderJNI.getFcList().size()-1, newInputStr1);
                                        String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                    }
                                    
                                    String FcStr = "";
                            		for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
                                		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
                            		}
                            		pinyinDecoderJNI.setFcInput(FcStr);
                            		temp = pinyinDecoderJNI.getCandList();
                            		
                            }
					
				}else{
					temp.clear();
					temp.add(inputStr);
					pinyinDecoderJNI.setCandList(temp);
					if(tempFc.size() == 0){
						tempFc.add(inputStr);
					}
					String[] newFcArray = tempFc.toArray(new String[tempFc.size()]);
					pinyinDecoderJNI.setFcArray(newFcArray);
					pinyinDecoderJNI.setFcList(tempFc);
					pinyinDecoderJNI.setInput(inputStr);
					
				}
				String FcStr = "";
				for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
		    		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
				}
				pinyinDecoderJNI.setFcInput(FcStr);
				temp = pinyinDecoderJNI.getCandList();
				return temp;
				}else{
				String FcStr = "";
				tempFc = pinyinDecoderJNI.imeGetFcStr(tempFcResult);
				String[] FcArray = tempFc.toArray(new String[tempFc.size()]);
				for(int i=0; i < FcArray.length; i++){
					FcStr = FcStr + FcArray[i] + "'";
				}
				pinyinDecoderJNI.setFcInput(FcStr);
				pinyinDecoderJNI.setFcList(tempFc);
				pinyinDecoderJNI.setFcArray(FcArray);
				return temp;
			}
		}else if(mCurrentInputMode == 1895825408){
			String inputStr = String.valueOf(mSurface);
			int len;
			if(pinyinDecoderJNI == null) {
				pinyinDecoderJNI = new PinyinDecoderJNI(inputStr);
			}else{
				pinyinDecoderJNI.setInput(inputStr);
				
			}
			len = pinyinDecoderJNI.GetPY(inputStr.getBytes(), inputStr.length(), 7, 0);
			char[] tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
			char[] tempFcResult = pinyinDecoderJNI.GetFcResult();
			tempFc = pinyinDecoderJNI.imeGetFcStr(tempFcResult);
			temp = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
			List<String> newCandList = null;
			String newInputStr1= "";
			String newInputStr = "";
			if(len > 0){
				pinyinDecoderJNI.setCandList(temp);
			}
			
			if(len == 0){
				if(inputStr.length() != 1){
						newInputStr = inputStr.substring(inputStr.length()-1);
						// After a delete (delFlag set) the retry string comes from the stored
						// segments instead of the last key: the segment before the last when the
						// last has one character, or an empty string if there is none, else the
						// last segment minus its final character. Example: segments [ab, c] give
						// ab, and [abc] gives ab.
						if(pinyinDecoderJNI.isdelFlag()) {
							List<String> list = pinyinDecoderJNI.getFcList();
							if(list.get(list.size()-1).length() == 1) {
								if(list.size() >= 2) {
									newInputStr = list.get(list.size()-2);
								}else {
									newInputStr = "";
								}
							}else {
								newInputStr = list.get(list.size()-1).substring(0, list.get(list.size()-1).length()-1);
							}
												
							
						}
                        // The retry's segments are converted here, while fcList is the engine's
                        // stored list, which the branches below edit.
                        len = pinyinDecoderJNI.GetPY(newInputStr.getBytes(), newInputStr.length(), 7, 0);                            
                            tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                            tempFcResult = pinyinDecoderJNI.GetFcResult();
                            tempFc = pinyinDecoderJNI.imeGetFcStr(tempFcResult);
                            List<String> fcList = pinyinDecoderJNI.getFcList();
                            // No match: try the stored last segment when delFlag is set, else the
                            // last key alone.
                            if(len == 0){
                                if(pinyinDecoderJNI.isdelFlag()) {
                                    newInputStr1 = fcList.get(fcList.size()-1);
                                }else {
                                    newInputStr1 = inputStr.substring(inputStr.length()-1);
                                }
                                len = pinyinDecoderJNI.GetPY(newInputStr1.getBytes(), newInputStr1.length(), 7, 0);
                                tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                                tempFcResult = pinyinDecoderJNI.GetFcResult();
                                tempFc = pinyinDecoderJNI.imeGetFcStr(tempFcResult);
                                tempFcResult = pinyinDecoderJNI.GetFcResult();
                                // Still no match: as in the GetWH modes the raw input becomes the
                                // first candidate; here delFlag is also cleared in the delete
                                // case.
                                if(len == 0){
                                	if(pinyinDecoderJNI.delFlag) {
                                		pinyinDecoderJNI.getCandList().set(0, inputStr);
                                		String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                		pinyinDecoderJNI.delFlag = false;
                                		
                                	} else {
                                		pinyinDecoderJNI.getCandList().set(0, inputStr);
                                		pinyinDecoderJNI.getFcList().add(inputStr.substring(inputStr.length()-1));
                                		String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                		
                                	}
                                }else {
                                	newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                                	
                                	String firstWord = pinyinDecoderJNI.getCandList().get(0) + newCandList.get(0);
                                    pinyinDecoderJNI.getCandList().add(0, firstWord);
                                    pinyinDecoderJNI.getCandList().addAll(newCandList);
                                    // The segments of this decode are appended to the stored ones
                                    // rather than replacing the last one.
                                    pinyinDecoderJNI.getFcList().addAll(tempFc);
                                    String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[tempFc.size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                }
                                String FcStr = "";
                        		for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
                            		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
                        		}
                        		pinyinDecoderJNI.setdelFlag(false);
                        		pinyinDecoderJNI.setFcInput(FcStr);
                        		temp = pinyinDecoderJNI.getCandList();
                        		
                            }else{
                            		String firstWord;
                            		newCandList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                            		String editedString = pinyinDecoderJNI.getFcInput().replace("'", "");
                            		// A delete shortens the stored segments to match: a
                            		// one-character last segment is removed, a longer one loses
                            		// its final character, and delFlag is cleared. newInputStr
                            		// then keeps the retry string chosen above; otherwise it
                            		// becomes the last segment with the last key appended.
                            		if(pinyinDecoderJNI.delFlag) {
                                		if(fcList.get(fcList.size()-1).length() == 1) {
                                			pinyinDecoderJNI.getFcList().remove(fcList.size()-1);
                                		}else {
                                			String temp1 = fcList.get(fcList.size()-1).substring(0, fcList.get(fcList.size()-1).length()-1);
                                			pinyinDecoderJNI.getFcList().set(fcList.size()-1,temp1);
                                		}
                                		pinyinDecoderJNI.delFlag = false;
                                		
                                	} else {
                                		newInputStr = pinyinDecoderJNI.getFcList().get(pinyinDecoderJNI.getFcList().size()-1) + inputStr.substring(inputStr.length()-1);
                                	}
                            		
                                   
                                    len = pinyinDecoderJNI.GetPY(newInputStr.getBytes(), newInputStr.length(), 7, 0);
                                    tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
                                    if(len == 0){
                                    	pinyinDecoderJNI.getFcList().add(inputStr.substring(inputStr.length()-1));
                                    	firstWord = pinyinDecoderJNI.getCandList().get(0) + newCandList.get(0);
                                        pinyinDecoderJNI.getCandList().add(0, firstWord);
                                        pinyinDecoderJNI.getCandList().addAll(newCandList);
                                        String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                    }else {
                                    		List <String> candList = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
                                    		tempFcResult = pinyinDecoderJNI.GetFcResult();
                                    		tempFc = pinyinDecoderJNI.imeGetFcStr(tempFcResult);
                                    		// When the combined string decodes into more than one
                                    		// segment, the candidates of the last key alone
                                    		// (newCandList) are used; with a single segment, the
                                    		// candidates of the combined string (candList) are
                                    		// used.
                                    		if(tempFc.size() > 1) {
                                    			if(pinyinDecoderJNI.getCandList().size() <= 1) {
                                    				firstWord = pinyinDecoderJNI.getCandList().get(0);
                                    			}else {
                                    				firstWord = pinyinDecoderJNI.getCandList().get(1) + newCandList.get(0);
                                    			}
                                    			
                                    		}else {
                                    			if(pinyinDecoderJNI.getCandList().size() <= 1) {
                                    				firstWord = pinyinDecoderJNI.getCandList().get(0);
                                    			}else {
                                    				firstWord = pinyinDecoderJNI.getCandList().get(1) + candList.get(0);
                                    			}
                                    			
                                    		}
                                    		
                                        pinyinDecoderJNI.getCandList().set(0, firstWord);
                                        if(pinyinDecoderJNI.getCandList().size() > 2) {
                                        		pinyinDecoderJNI.getCandList().subList(2, pinyinDecoderJNI.getCandList().size()).clear();
                                        }
                                        if(tempFc.size() > 1) {
                                        		pinyinDecoderJNI.getCandList().addAll(newCandList);
                                        }else {
                                        		pinyinDecoderJNI.getCandList().addAll(candList);
                                        }
                                        	
                                        // The last stored segment is replaced by the segments of
                                        // the combined decode, which may be more than one.
                                        pinyinDecoderJNI.getFcList().remove(pinyinDecoderJNI.getFcList().size()-1);
                                        pinyinDecoderJNI.getFcList().addAll(tempFc);
                                        String[] newFcArray = pinyinDecoderJNI.getFcList().toArray(new String[pinyinDecoderJNI.getFcList().size()]);
                                		
                                		pinyinDecoderJNI.setFcArray(newFcArray);
                                    }
                                    
                                    String FcStr = "";
                            		for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
                                		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
                            		}
                            		pinyinDecoderJNI.setFcInput(FcStr);
                            		temp = pinyinDecoderJNI.getCandList();
                            		
                            }
					
				}else{
					temp.clear();
					temp.add(inputStr);
					pinyinDecoderJNI.setCandList(temp);
					if(tempFc.size() == 0){
						tempFc.add(inputStr);
					}
					String[] newFcArray = tempFc.toArray(new String[tempFc.size()]);
					pinyinDecoderJNI.setFcArray(newFcArray);
					pinyinDecoderJNI.setFcList(tempFc);
					pinyinDecoderJNI.setInput(inputStr);
					// Only this mode clears delFlag on the single-key path.
					pinyinDecoderJNI.setdelFlag(false);
					
				}
				String FcStr = "";
				for (int i = 0; i < pinyinDecoderJNI.getFcArray().length; i++) {
		    		FcStr = FcStr + pinyinDecoderJNI.getFcArray()[i] + "'";
				}
				pinyinDecoderJNI.setFcInput(FcStr);
				temp = pinyinDecoderJNI.getCandList();
				return temp;
				}else{
				String FcStr = "";
				tempFc = pinyinDecoderJNI.imeGetFcStr(tempFcResult);
				String[] FcArray = tempFc.toArray(new String[tempFc.size()]);
				for(int i=0; i < FcArray.length; i++){
					FcStr = FcStr + FcArray[i] + "'";
				}
				pinyinDecoderJNI.setFcInput(FcStr);
				pinyinDecoderJNI.setFcList(tempFc);
				pinyinDecoderJNI.setFcArray(FcArray);
				return temp;
			}
		}else if(mCurrentInputMode == -1862270976){
			int len;
			String inputStr = String.valueOf(mSurface);
			pinyinDecoderJNI = new PinyinDecoderJNI(inputStr);
			len = pinyinDecoderJNI.GetPY(inputStr.getBytes(), inputStr.length(), 7, 0);
			char[] tempCandidateList = pinyinDecoderJNI.GetCandidateResult();
			char[] tempFcResult = pinyinDecoderJNI.GetFcResult();
			pinyinDecoderJNI.setFcInput(String.valueOf(tempFcResult));
			temp = pinyinDecoderJNI.imeGetCandList(tempCandidateList);
		}
		
		// Reached by the last mode and by any unknown mode, which gets the empty list created
		// above.
		return temp;
	}

	/**
	 * Runs GetPY on inputStr with pdJni, or with a new engine when it is null, and returns that
	 * engine with its candidate list and raw segment string set. When neither candidates nor
	 * segments come back, a one-character input becomes its own candidate, and a longer input
	 * leaves the candidate list empty.
	 */
	private PinyinDecoderJNI processInput(PinyinDecoderJNI pdJni, String inputStr) {
		List<String> candList = new ArrayList<String>();
		List<String> tempFc = new ArrayList<String>();
		String tempFcStr;
		if(pdJni == null) {
			pdJni = new PinyinDecoderJNI(inputStr);
		}else {
			pdJni.setInput(inputStr);
		}
		
		int len = pdJni.GetPY(inputStr.getBytes(), inputStr.length(), 7, 0);
		char[] tempCandidateList = pdJni.GetCandidateResult();
		candList = pdJni.imeGetCandList(tempCandidateList);
		char[] tempFcResult = pdJni.GetFcResult();
		tempFcStr = String.valueOf(tempFcResult);
		
		if(candList.size() == 0 && tempFcStr.length() == 0){
			if(inputStr.length() == 1){
			
				candList.add(inputStr);
				tempFc.add(inputStr);
				
			}
		else {
			
				String str1;
				String str2;
				for(int i = 1; i < inputStr.length(); i++){
					str1 = inputStr.substring(i, len);
					len = pdJni.GetPY(str1.getBytes(), str1.length(), 7, 0);
					if(len == 0){
						continue;
					}else{
						str2 = inputStr.substring(0, i);
						
					}
				}
			}
	
		}
		pdJni.setFcInput(tempFcStr);
		pdJni.setCandList(candList);
		return pdJni;
	}

	/**
	 * Collects the candidates of every key that starts with strQuery and is longer than it, so an
	 * exact match is left out. Example: for "ab" with keys ab, abc, abd and b, the lists of abc
	 * and abd are added, in the map's iteration order, which HashMap leaves unspecified. An empty
	 * query returns an empty list without scanning.
	 */
	private ArrayList<String> fuzzyQuery(String strQuery, HashMap<String, ArrayList<String>> dict) {
		ArrayList<String> candFuzzyQueryList = new ArrayList<String>();
		if(strQuery.length()!=0){
			for(Map.Entry<String, ArrayList<String>> entry: dict.entrySet()){
					String key = entry.getKey();
					if(key.length()>=strQuery.length() && !strQuery.equals(key) && key.startsWith(strQuery)){
						ArrayList<String> candCharList = dict.get(key);
						candFuzzyQueryList.addAll(candCharList);
					}
				}
		}
		return candFuzzyQueryList;
	}
	
}
