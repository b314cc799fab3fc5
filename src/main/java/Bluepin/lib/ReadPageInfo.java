/*
 * Records per-page reading statistics: which pages were opened and how long each stayed on screen.
 * pageStart marks a page read and stamps the start time, and the following pageStop adds the
 * elapsed time to that same page, so calls are expected in start/stop pairs. All state lives in
 * one shared instance from getInstanse, which ReadPageInfoNull clears and drops.
 */
package Bluepin.lib;

import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/****************************************
 *  독서교육통계
 *  페이지별 독서 기록 클래스
 ****************************************/
public class ReadPageInfo {
    // 일단 모든 페이지는 읽는 걸로 설정
    // 컨텐츠를 순차적으로 읽도록 설정했을 경우에도 페이지 마다 읽은 시간을 기록한다.
    // 그래서 만약의 경우를 대비하여 무조건 읽은 걸로 체크
    private class Info {
        public boolean isRead = false;
        public long stayTime = 0;
    }

    static ReadPageInfo singleton = null;

    public static ReadPageInfo getInstanse() {
        if (singleton == null)
            singleton = (new WeakReference<>(new ReadPageInfo())).get();
        return singleton;
    }

    public static void ReadPageInfoNull() {
        if (singleton != null)
            singleton.reset();
        singleton = null;
    }

    public int mediaplayerCount = 0;
    private HashMap<Integer, Info> array = null;
    long startTime = 0;
    Integer curPage = -1;
    int totalPageCount = 0;

    // 현재 페이지를 읽은 것으로 체크
    public void pageStart(int page, int countOfPage) {
        FileWriteRead.pageNumber = page;
        if (array == null)
            pageSetup(page);
        totalPageCount = countOfPage;

        // 읽었다고 설정
        if (!(array.containsKey(page)))
            pageSetup(page);

        // 페이지 체류시간 계산
        curPage = page;
        // A page already in the map keeps its Info, so revisiting page 3 after 5,000 ms there adds
        // to that total instead of restarting it.
        Info curpage = array.get(page);
        if (curpage != null) {
            curpage.isRead = true;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void pageStop() {
        if (array == null)
            return;

        Info curpage = array.get(curPage);
        if (curpage != null) {
            // A start at 10,000 ms and a stop at 14,500 ms adds 4,500 ms; startTime is not moved
            // here, so each stop is measured from the latest pageStart.
            curpage.stayTime += SystemClock.elapsedRealtime() - startTime;
        }
    }

    // 모두 읽었는지 체크
    public boolean getIsReadAllPage() {
        // False while fewer pages are tracked than totalPageCount, e.g. 9 of 10; since pageStart
        // sets isRead on every page it adds, reaching the count normally gives true.
        if (array != null && totalPageCount <= array.size()) {
            for (Info haveRead : array.values()) {
                if (haveRead.isRead == false)
                    return false;
            }
            return true;
        }
        return false;
    }

    private void pageSetup(int page) {
        if (array == null)
            array = (new WeakReference<>(new HashMap<Integer, Info>())).get();
        array.put(page, new Info());
    }

    public HashMap<Integer, Info> getInfoArray() {
        return array;
    }

    public long getPageReadTime(int pageNum) {
        long ret = 0;

        if (array != null) {
            // A page that was never started yields 0.
            Info curpage = array.get(pageNum);
            if (curpage != null)
                ret = curpage.stayTime;
        }
        return ret;
    }

    public long getPageReadTotalTime() {
        long curTime = 0;
        if (array != null) {
            for (Info haveRead : array.values()) {
                curTime += haveRead.stayTime;
            }
        }
        return curTime;
    }

    public void reset() {
        // After this, the next pageStart builds a fresh map.
        if (array != null)
            array.clear();
        array = null;
    }
}
