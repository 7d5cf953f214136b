/*
 * Measures elapsed time on the monotonic clock, with an optional duration, as a state machine of
 * reset, running, paused and finished. While running, elapsed time is the clock reading minus
 * tbase. start and pause therefore shift tbase and tpause rather than adding up sums, and edits to
 * elapsed or remaining time just shift tbase or duration. Reading elapsed time while running can
 * finish the timer or flag overtime.
 */
package com.sydabex.gamersarmyknife;

import android.annotation.SuppressLint;
import android.os.SystemClock;

@SuppressLint("DefaultLocale")
public class MyTimer {
	
	// allow overtime ie keep counting after elapsed passes duration

	public boolean allowovertime = false;
	public boolean isovertime = false;
	
	public long duration = 0;	// in millisec
	
	public long tbase = 0;
	public long tpause = 0;
	public long tstart = 0;

	static public final int STATUS_RESET = 0;
	static public final int STATUS_RUNNING = 1;
	static public final int STATUS_PAUSED = 2;
	static public final int STATUS_FINISHED = 3;
	public int status = STATUS_RESET;
	
	
	public MyTimer() {
		// A duration of -1, or any value not above 0, means no limit: getElapsed_msec never
		// finishes or flags overtime.
		duration = -1;
		status = STATUS_RESET;
	}
	
	public MyTimer(boolean aallowovertime) {
		duration = -1;
		status = STATUS_RESET;
		allowovertime = aallowovertime;
	}
	
	public void setDuration(long adurmillisec) {
		duration = adurmillisec;
	}
	
	public void start() {
		if ((status == STATUS_PAUSED) || (status==STATUS_RESET)) {
			long t = SystemClock.elapsedRealtime();
			// Moves tbase forward by the time spent paused. After reset, tpause equals tbase, so
			// tbase becomes now and counting starts from 0.
			tbase += (t - tpause);
			tstart = t;
			status = STATUS_RUNNING;
		}
	}

	public void pause() {
		if (status != STATUS_PAUSED) {
			// A timer paused from reset keeps tpause equal to tbase, so it stays at 0 elapsed.
			tpause = (status == STATUS_RESET) ? tbase : SystemClock.elapsedRealtime();
			status = STATUS_PAUSED;
		}
	}
		
	public void reset() {
		tbase = SystemClock.elapsedRealtime();
		tpause = tbase;
		status = STATUS_RESET;
		isovertime = false;
	}
	
	// swap elapsed and remaining time; reset when reset, finished or in overtime
	public void invert() {
		long t = SystemClock.elapsedRealtime();
		switch (status) {
		case STATUS_RUNNING:
			// Makes the new elapsed time equal the old remaining time: with a duration of 60000
			// and 15000 elapsed, tbase becomes t-45000, leaving 15000 remaining.
			tbase = t - getRemaining_msec(t);
			if(isovertime) {
				// prepare for restart at 0:00
				reset();
			}
			break;
		case STATUS_RESET:
			reset();
			break;
		case STATUS_PAUSED:
			// While paused, elapsed time is tpause-tbase, so this makes the paused elapsed time
			// equal the old remaining time.
			tbase = tpause - getRemaining_msec(t);
			if(isovertime) {
				// prepare for restart at 0:00
				reset();
			}
			break;
		case STATUS_FINISHED:
			reset();
			break;
		}
		
	}
	
	public long getElapsed_msec(long amsec) {
		long elapsed=0;
		if (status == STATUS_PAUSED) {
			elapsed = tpause - tbase;
		}
		else if (status == STATUS_RESET) {
			elapsed = 0;
		}
		else if (status == STATUS_FINISHED) {
			elapsed = duration;
		}
		else {	
			// Past a positive duration the timer either flags overtime and keeps counting, or
			// switches to finished and returns duration, so this getter changes state.
			if(amsec-tbase > duration && duration>0) {
				if(allowovertime)
					isovertime = true;
				else {
					status = STATUS_FINISHED;
					return duration;
				}
			}
			elapsed = (amsec - tbase);
		}
		return elapsed;
	}
	
	// only for overtime mode
	public long getOvertime_msec(long amsec) {
		long overtime = 0;
		if (status == STATUS_PAUSED || status==STATUS_RESET || status==STATUS_FINISHED) {
			return 0;
		}
		else {
			// Negative until the duration is reached.
			overtime = (amsec - tbase) - duration;
		}
		return overtime;
	}
	
	
	public long getElapsed_msec() {
		long t = SystemClock.elapsedRealtime();
		return getElapsed_msec(t);
	}
	
	public long getOvertime_msec() {
		long t = SystemClock.elapsedRealtime();
		return getOvertime_msec(t);
	}
	
	public long getRemaining_msec() {
		return duration - getElapsed_msec();
	}
	public long getRemaining_msec(long amsec) {
		return duration - getElapsed_msec(amsec);
	}
	
	
	/**
	 * Moving tbase earlier adds amsec to elapsed time; removeElapsed_msec moves it later.
	 */
	public void addElapsed_msec(long amsec) {
		tbase -= amsec;
	}
	public void removeElapsed_msec(long amsec) {
		tbase += amsec; 
	}
	
	public void addRemaining_msec(long amsec) {
		duration += amsec;
	}
	
	public void removeRemaining_msec(long amsec) {
		duration -= amsec;
	}
	
	
	public static String msec2string(long amsec) {
		// Truncates to whole seconds: 3723000 gives 1:02:03, 83000 gives 01:23 and 9000 gives 9
		// sec.
		long sec = amsec/1000;
		int h = (int)(sec)/3600;
		int m = (int)(sec-h*3600)/60;
		int s = (int)(sec)-h*3600-m*60;
		String myTimeStringNew = "";
		if(h>0) {
			myTimeStringNew = String.format("%d:%02d:%02d", h,m,s);
		}
		else if(m>0) {
			myTimeStringNew = String.format("%02d:%02d", m,s);
		}
		else {
			myTimeStringNew = String.format("%d sec", s);
		}		
		return myTimeStringNew;
	}	
	
	// if afull or h>0 then format as h:mm:ss:xx
	// else if m>0 then mm:ss:xx else ss:xx
	public static String msec2stringlong(long amsec, boolean afull) {
		// Works in hundredths of a second: 83456 gives 8345, split into 1 minute, 23 seconds and
		// 45, and printed as 01:23:45.
		long usec = amsec/10;
		int h = (int)(usec)/360000;
		int m = (int)(usec-h*6000*60)/6000;
		int s = (int)(usec-h*6000*60-m*6000)/100;
		int u = (int)(usec-h*6000*60-m*6000-s*100);
		String myTimeStringNew = "";
		if(h>0 || afull) {
			myTimeStringNew = String.format("%d:%02d:%02d:%02d", h,m,s,u);
		}
		else if(m>0) {
			myTimeStringNew = String.format("%02d:%02d:%02d", m,s,u);
		}
		else {
			myTimeStringNew = String.format("%02d:%02d", s,u);
		}		
		return myTimeStringNew;
	}	
	
	
}
