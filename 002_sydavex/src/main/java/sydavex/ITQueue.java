/*
 * A FIFO queue of objects kept in a LinkedList, with every public method synchronized on the queue
 * instance. push() appends an item and wakes one waiting thread. pop() blocks until an item
 * exists. pop(String) waits at most once and may return null. A positive timeout limits each wait
 * to that many milliseconds. With the default of zero, a wait lasts until notify. lastActivityDate
 * holds the time of the latest push.
 */
package sydavex;

import java.util.Date;
import java.util.LinkedList;

/**
 * Implementation of a Queue 
 * 
 */

public class ITQueue { 
    // instance variables
    private Log4JWrapper logger = null;
	private static final String className = ITQueue.class.getName();
	
    String m_name = null;
    LinkedList q = new LinkedList();
    Date lastActivityDate = new Date();
    int timeout = 0;
    
    /**
     * ITQueue constructor
     *         
     */
    public ITQueue(String name, Log4JWrapper logActivity) {
    	logger = logActivity;
        logger.writeToDebugFile(0,"Debug    ",className,"Entering  constructor ITQueue(String name).");
        m_name = name;
        logger.writeToDebugFile(0,"Debug    ",className,"Exiting  constructor ITQueue.");
    }
    public ITQueue(String name, int time, Log4JWrapper logActivity) {
    	logger = logActivity;
        logger.writeToDebugFile(0,"Debug    ",className,"Entering  constructor ITQueue(String name, int time).");      
    
        m_name = name;
        timeout = time;
        logger.writeToDebugFile(0,"Debug    ",className,"Exiting  constructor ITQueue.");
    }
    
    public synchronized void push(Object o) {
    	// setTime changes the existing Date in place. A Date obtained from getLastActivityDate(),
    	// or passed to setLastActivityDate(), therefore also changes on each push.
    	lastActivityDate.setTime(System.currentTimeMillis());
        q.add(o);
        // notify wakes a single waiter. One item per push is enough for one pop to proceed.
        this.notify();
    }

    public synchronized Object pop() {
        Object o;
        // wait if queue is empty
        while (q.size() == 0) {
            // An InterruptedException is caught and ignored, so interruption does not end the
            // wait. The loop simply waits again.
            try {
            	
            	// With a timeout, for example 500, the thread wakes at least every 500 ms. The
            	// while loop then checks the size again, so pop() still returns only once an item
            	// exists.
            	if (timeout > 0) {
            		this.wait(timeout);
            	}
            	else {
                    this.wait();
            	}
            } catch (InterruptedException e) {}
        }
        // Removing index 0 takes the oldest item, which gives first-in, first-out order.
        o = q.remove(0);
        return o;
    }

    // can return null
    public synchronized Object pop(String something) {
        Object o;
        // wait if queue is empty
        while (q.size() == 0) {
            try {
            	if (timeout > 0) {
            		this.wait(timeout);
            	}
            	else {
                    this.wait();
            	}
            	// After one wait ends, whether by notify, timeout or spurious wakeup, the loop is
            	// left at once. An interrupt skips this break and waits again.
            	break;
            } catch (InterruptedException e) {
            }
        }
        // The queue can still be empty here after a timeout or spurious wakeup. For example, with
        // timeout 1000 and no push within a second, the caller gets null.
        if (q.size() == 0) {
            return null;
        }
        o = q.remove(0);
        return o;
    }


    /**
     * clearAll - remove everything left in the queue.
     */
    public synchronized void clearAll() {
        q.clear();
    }


    public synchronized int length() {
        return q.size();
    }

    public synchronized String getName() {
        return m_name;
    }

    public synchronized Date getLastActivityDate() {
    	return lastActivityDate;
    }
    public synchronized void setName(String name) {
        m_name = name;
    }

    public synchronized void setLastActivityDate(Date date) {
    	lastActivityDate = date;
    }
    public synchronized Object[] returnQueueArray() {
    	// toArray builds a new array, so later pushes and pops do not change it. The elements are
    	// the same objects still held in the queue.
    	return q.toArray();
    }

}
