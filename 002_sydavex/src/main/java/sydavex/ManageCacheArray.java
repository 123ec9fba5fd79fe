/*
 * Keeps a growable array of objects that can be kept in sorted order, with every instance method
 * synchronized on the array object. m_nSize counts the live slots at the front of m_pObj, whose
 * length is the capacity and grows in steps of m_nGrowBy. m_nSort records whether the live slots
 * are ascending (positive), descending (negative) or unordered (zero). Insert, SetAt and SetSize
 * growth reset it to zero, so Locate then appends and Find scans linearly. Sort and
 * SortByUserNameDate build an identity index, let a SortIndex variant permute it by iterative
 * quicksort, then copy the elements into a new backing array in that order.
 */
package sydavex;

import java.util.Comparator;
import java.util.Date;
import java.util.Random;

public class ManageCacheArray implements ITArchiveChatDataConstants{
    /**
     * Number of live elements; slots from m_nSize up to m_pObj.length are spare capacity.
     */
    int		m_nSize;
    /**
     * Step by which capacity is allocated; SetSize ignores values of zero or less, so it stays
     * positive.
     */
    int		m_nGrowBy;
    /**
     * Sort state: 0 means unordered, a positive value means ascending by each element's own
     * compare, a negative value means descending.
     */
    int		m_nSort;
    /**
     * Backing store; null until the first allocation, and its length is always at least m_nSize
     * once allocated.
     */
    Object[] m_pObj;
	/**
	 * Static and mutable, so a change affects every instance: Find uses binary search only when at
	 * least this many elements are present.
	 */
	public static int nSearchThreshold = 8;
	/**
	 * Static and mutable: in the SortIndex variants, a range whose nMax - nMin is below this value
	 * (up to 8 elements) is finished by insertion sort instead of partitioning.
	 */
	public static int nSortThreshold = 8;

	/**
	 * One generator for all instances, seeded from the current time, so pivot choices differ
	 * between runs.
	 */
	static Random randomGen = new Random(new Date().getTime());

	/**
	 * Returns a value in [0, nMax); nMax must be positive, or Random.nextInt throws
	 * IllegalArgumentException. Access goes through a lock on the shared generator because
	 * instance locks do not cover static state.
	 */
	public static final int GetRandomInt(int nMax)
	{
		synchronized(randomGen)
		{
			return randomGen.nextInt(nMax);
		}
	}

    /**
     * Starts empty with no backing array; the first Insert allocates m_nGrowBy (64) slots.
     */
    public ManageCacheArray()
    {
        m_nSize = 0;
        m_nGrowBy = 64;
        m_nSort = 0;
        m_pObj = null;
    }

    /**
     * Copies the given elements as an unordered array. If nGrowBy is zero or negative, SetSize
     * returns without changes, m_nSize stays 0 and nothing is copied. An empty pObj leaves m_pObj
     * null.
     */
    public ManageCacheArray(Object pObj[], int nGrowBy)
    {
        m_nSize = 0;
        m_nGrowBy = 64;
        m_nSort = 0;
        m_pObj = null;

        SetSize(pObj.length, nGrowBy);
        for (int i = 0; i < m_nSize; i++)
            m_pObj[i] = pObj[i];
    }
    
    public final synchronized void  compressArray(){
    	int j = 0;
    	for(j=0;j<m_pObj.length;j++){
    		if(m_pObj[j] == null)
    			break;
    	}    	
    }

	/**
	 * Finds the first slot holding an entry with the given identifier and stores notesUniqueId on
	 * it. Every non-null slot must be an ITCacheArrayEntry, or the cast throws ClassCastException.
	 */
	public final synchronized void updateCachedData(String notesUniqueId, int identifier) {
		int nStoreSize;
		int j;
		// When nothing is live, a fresh backing array is allocated with the same capacity rule
		// Insert uses. With a null array the capacity is m_nGrowBy; otherwise the existing length
		// is reused, because a size of 0 is always below the length.
		if (m_pObj == null || (m_nSize == 0)) {
			if(m_pObj == null)
    			nStoreSize = m_nGrowBy;    		
    		else if (m_nSize < m_pObj.length)
    			nStoreSize = m_pObj.length;
    		else
    			nStoreSize = m_nGrowBy + (m_pObj.length);
        	Object pObj[] = new Object[nStoreSize];
        	m_pObj = pObj;	
		}
        
        // The scan runs over the whole capacity, not just the first m_nSize slots, and stops at
        // the first match, so any later entries with the same identifier are untouched.
        for(j=0;j<m_pObj.length;j++){
        	ITCacheArrayEntry cacheArrayObject;	
    		if((cacheArrayObject = (ITCacheArrayEntry)m_pObj[j])!=null &&
    				cacheArrayObject.getIdentifier() == identifier){
    			cacheArrayObject.setNotesUniqueId(notesUniqueId);   			
    			m_pObj[j] = cacheArrayObject;
    			break;
    		}    			
        }
}
	
	/**
	 * Fills the caller's array with the first snapShot.length slots of the backing store. The
	 * caller sizes it: a length beyond m_pObj.length throws ArrayIndexOutOfBoundsException, and
	 * slots past m_nSize may hold stale or null values.
	 */
	public final synchronized void loadCurrentCachedData(Object[] snapShot) {
		for(int j=0;j<snapShot.length;j++)
			snapShot[j] = m_pObj[j];
	}

    /**
     * Re-sorts only when the requested value differs from the current one. Sort itself also
     * returns early when the sign already matches.
     */
    public final synchronized void SetSort(int nSort)
    {
        if(nSort != m_nSort)
            Sort(nSort);
    }

    public final synchronized int GetSize()
    {
        return m_nSize;
    }

    /**
     * Negative sizes and non-positive grow steps are ignored. Growing the live count marks the
     * contents unordered, because the new slots hold no sorted data.
     */
    public final synchronized void SetSize(int nSize, int nGrowBy)
    {
        if(nSize < 0 || nGrowBy <= 0)
            return;
        if(nSize > m_nSize)
            m_nSort = 0;
        m_nGrowBy = nGrowBy;
        int nStoreSize;
    		if(m_pObj == null)
    			nStoreSize = 0;
    		else
    			nStoreSize = m_pObj.length;
    		// Reallocates when the new size exceeds capacity or leaves more than one grow step
    		// unused. Example with grow step 64: capacity 256 and nSize 100 gives 100 < 192, so
    		// capacity becomes (100/64 + 1) * 64 = 128.
    		if (nSize < nStoreSize - (m_nGrowBy) || nSize > nStoreSize)
    		{
    			// Only the elements that survive in both the old and new size are copied; when
    			// shrinking, anything past nSize is dropped with the old array.
    			int nMin = nSize <= m_nSize ? nSize : m_nSize;
    			m_nSize = nSize;
    			Object pObj[] = new Object[(m_nSize / m_nGrowBy + 1) * m_nGrowBy];
    			if (nMin > 0)
    				System.arraycopy(m_pObj, 0, pObj, 0, nMin);
    			m_pObj = pObj;
    		}
    		else
    		m_nSize = nSize;
    }

    /**
     * Returns the live backing array itself, spare slots included. Writes through it change this
     * object without resetting m_nSort, and any later reallocation leaves the caller with a
     * detached array.
     */
    public final synchronized Object[] GetDataPtr()
    {
        return m_pObj;
    }

    /**
     * Inserts at the position Locate finds. Insert always clears m_nSort, so the saved value is
     * restored, because placing the element at its located position keeps the order. When
     * unordered, Locate returns m_nSize, so this appends.
     */
    public final synchronized int Add(Object obj)
    {
        int nSort = m_nSort;
        int nIndex = Locate(obj);
        nIndex = Insert(nIndex, obj);
        m_nSort = nSort;
        return nIndex;
    }

    /**
     * Appends after the last live element without consulting the sort state; Insert still marks
     * the array unordered.
     */
    public final synchronized int AddSequential(Object obj){
        return Insert(m_nSize, obj);
    }
    
    /**
     * Places obj by its date order via LocateForInsertByDate, then restores the prior sort state
     * as Add does. obj must be an ITCacheArrayEntry.
     */
    public final synchronized int InsertByDate(Object obj) {
		int nSort = m_nSort;
        int nIndex = LocateForInsertByDate(obj);
        nIndex = Insert(nIndex, obj);
        m_nSort = nSort;
        return nIndex;
	}

    /**
     * Binary-searches the insertion point for obj, which must implement Comparator and is compared
     * as compare(obj, element). The result comes after any run of equal elements. Example
     * ascending [10, 20, 30] with 20: nMid = 1 compares equal, so nMin = 1 and the loop ends. 20 <
     * 30 at nMax = 2, so the result is 2. Unsorted or empty arrays give m_nSize.
     */
    public final synchronized int Locate(Object obj)
    {
        int nIndex = -1;
        if(m_nSort == 0 || m_nSize == 0)
            nIndex = m_nSize;
        else
        {
            Comparator refComp = (Comparator)obj;
            int nMin = 0;
            int nMax = m_nSize - 1;
            // Narrows until nMin and nMax are adjacent or equal. The two bounds are then tested
            // directly, since the loop never compares both.
            while(nMax - nMin > 1)
            {
                int nMid = (nMin + nMax) / 2;
                // For descending order the comparison sign flips, so larger values stay to the
                // left.
                if(m_nSort > 0)
                {
                    if(refComp.compare(refComp, m_pObj[nMid]) < 0)
                        nMax = nMid;
                    else
                        nMin = nMid;
                }
                else
                if(refComp.compare(refComp, m_pObj[nMid]) > 0)
                    nMax = nMid;
                else
                    nMin = nMid;
            }
            // If obj precedes the element at nMin it goes there; if not but it precedes nMax it
            // goes at nMax; otherwise it goes after nMax. For a single element nMin equals nMax,
            // so the result is 0 or 1.
            if(m_nSort > 0)
            {
                if(refComp.compare(refComp, m_pObj[nMin]) < 0)
                    nIndex = nMin;
                else
                if(refComp.compare(refComp, m_pObj[nMax]) < 0)
                    nIndex = nMax;
                else
                    nIndex = nMax + 1;
            }
            else
            if(refComp.compare(refComp, m_pObj[nMin]) > 0)
                nIndex = nMin;
            else
            if(refComp.compare(refComp, m_pObj[nMax]) > 0)
                nIndex = nMax;
            else
                nIndex = nMax + 1;
        }
        return nIndex;
    }
	
    /**
     * Same search shape as Locate but always treats the array as ascending by compareByDate,
     * whatever m_nSort says. The array must already be in date order for the result to be
     * meaningful.
     */
    public final synchronized int LocateForInsertByDate(Object obj)
    {
        int nIndex = -1;
        int	nSort = 1;
        if(m_nSize == 0)
            nIndex = m_nSize;
        else
        {
            ITCacheArrayEntry refComp = (ITCacheArrayEntry)obj;
            int nMin = 0;
            int nMax = m_nSize - 1;
            while(nMax - nMin > 1)
            {
                int nMid = (nMin + nMax) / 2;
                if(nSort > 0)
                {
                    if(refComp.compareByDate(refComp, m_pObj[nMid]) < 0)
                        nMax = nMid;
                    else
                        nMin = nMid;
                }
                else
                if(refComp.compareByDate(refComp, m_pObj[nMid]) > 0)
                    nMax = nMid;
                else
                    nMin = nMid;
            }
            if(nSort > 0)
            {
                if(refComp.compareByDate(refComp, m_pObj[nMin]) < 0)
                    nIndex = nMin;
                else
                if(refComp.compare(refComp, m_pObj[nMax]) < 0)
                    nIndex = nMax;
                else
                    nIndex = nMax + 1;
            }
            else
            if(refComp.compareByDate(refComp, m_pObj[nMin]) > 0)
                nIndex = nMin;
            else
            if(refComp.compareByDate(refComp, m_pObj[nMax]) > 0)
                nIndex = nMax;
            else
                nIndex = nMax + 1;
        }
        return nIndex;
    }

    /**
     * Returns the index of an element comparing equal to obj, or -1. Binary search is used only
     * when the array is marked sorted and holds at least nSearchThreshold elements; otherwise
     * every live slot is checked in order.
     */
    public final synchronized int Find(Object obj)
    {
        if(m_pObj == null) return -1;
        Comparator refComp = (Comparator)obj;
        if(m_nSort != 0 && m_nSize >= nSearchThreshold)
        {
            // The two ends are tested first because the loop below only probes midpoints strictly
            // between nMin and nMax.
            if(refComp.compare(refComp, m_pObj[0]) == 0)
                return 0;
            if(refComp.compare(refComp, m_pObj[m_nSize - 1]) == 0)
                return m_nSize - 1;
            int nMin = 0;
            int nMax = m_nSize - 1;
            while(nMax - nMin > 1)
            {
                int nMid = (nMin + nMax) / 2;
                if(refComp.compare(refComp, m_pObj[nMid]) == 0)
                    return nMid;
                // In ascending order a positive compare means obj lies to the right of the
                // midpoint; descending order reverses that.
                if(m_nSort > 0)
                {
                    if(refComp.compare(refComp, m_pObj[nMid]) > 0)
                        nMin = nMid;
                    else
                        nMax = nMid;
                }
                else
                if(refComp.compare(refComp, m_pObj[nMid]) < 0)
                    nMin = nMid;
                else
                    nMax = nMid;
            }
            return -1;
        }
        for(int i = 0; i < m_nSize; i++)
            if(refComp.compare(refComp, m_pObj[i]) == 0)
                return i;

        return -1;
    }

    /**
     * Inserts obj at nIndex, shifting later elements right. nIndex may be 0..m_nSize, and any
     * other value returns -1 without change. The array is always marked unordered; Add and
     * InsertByDate restore the state themselves.
     */
    public final synchronized int Insert(int nIndex, Object obj)
    {
        if(nIndex < 0 || nIndex > m_nSize)
            return -1;
        m_nSort = 0;
        int nStoreSize;
        // A new array is built when inserting before the end, when nothing is allocated, or when
        // the store is full. Only an append into spare capacity writes in place.
        if(nIndex != m_nSize || m_pObj == null || nIndex >=(m_pObj.length)){
        	// Capacity rule: m_nGrowBy for a null store, the same length when there is room,
        	// otherwise one grow step more. Example: 64 live of 64 slots with step 64 gives 128
        	// slots.
        	if(m_pObj == null)
    			nStoreSize = m_nGrowBy;
    		else if(m_nSize < m_pObj.length)
    			nStoreSize = m_pObj.length;
    		else
    			nStoreSize = m_nGrowBy + (m_pObj.length);
        	Object pObj[] = new Object[nStoreSize];
        	// obj goes into its slot first. The prefix [0, nIndex) and the tail from nIndex,
        	// shifted by one, are then copied around it.
        	pObj[nIndex] = obj;
	        if(m_pObj != null)
	        {
	            if(nIndex > 0)
	                System.arraycopy(m_pObj, 0, pObj, 0, nIndex);
	            if(nIndex < m_nSize)
	                System.arraycopy(m_pObj, nIndex, pObj, nIndex + 1, m_nSize - nIndex); 
	        }
	        m_pObj = pObj;		
        }else
        	m_pObj[nIndex] = obj;
        m_nSize++;
        return nIndex;
    }

    /**
     * Removes the element at nIndex by shifting the tail left one slot. It returns the new element
     * count rather than the index, or -1 when nIndex is outside the live range. Removal keeps any
     * existing order, so m_nSort is left as is.
     */
    public final synchronized int Remove(int nIndex)
    {
        if(nIndex < 0 || nIndex >= m_nSize)
        {
            return -1;
        } else
        {
            int nSegmentSize = m_nSize - nIndex - 1;
            if(nSegmentSize > 0)
            {
                // The tail is first copied to a temporary array, then copied back one slot lower.
                Object pObj[] = new Object[nSegmentSize];
                System.arraycopy(m_pObj, nIndex + 1, pObj, 0, nSegmentSize);
                System.arraycopy(pObj, 0, m_pObj, nIndex, nSegmentSize);
            }
            m_nSize--;
            return m_nSize;
        }
    }

    /**
     * Out-of-range indexes give null, which callers cannot tell apart from a stored null.
     */
    public final synchronized Object GetAt(int nIndex)
    {
        if(nIndex < 0 || nIndex >= m_nSize)
            return null;
        else
            return m_pObj[nIndex];
    }

    /**
     * Replacing a value may break the order, so the array is marked unordered.
     */
    public final synchronized int SetAt(int nIndex, Object obj)
    {
        if(nIndex < 0 || nIndex >= m_nSize)
        {
            return -1;
        } else
        {
            m_nSort = 0;
            m_pObj[nIndex] = obj;
            return nIndex;
        }
    }

    /**
     * Pushes at the end; SortIndex uses a separate instance this way as a stack of range bounds.
     */
    public final synchronized void Push(Object obj)
    {
        Insert(m_nSize, obj);
    }

    /**
     * Returns the last live element and shrinks the count; returns null when empty.
     */
    public final synchronized Object Pop()
    {
        if(m_nSize == 0)
        {
            return null;
        } else
        {
            m_nSize--;
            return m_pObj[m_nSize];
        }
    }

    /**
     * Reorders the live elements by each element's compare: ascending for positive nSort,
     * descending for negative. On an empty array only the requested state is recorded. A request
     * with the same sign as the current state, or zero, changes nothing.
     */
    public final synchronized void Sort(int nSort) {
		if (m_nSize == 0)
			m_nSort = nSort;
		else if ((nSort > 0 && m_nSort > 0) || (nSort < 0 && m_nSort < 0) || nSort == 0)
			return;
		else {
			// The new store keeps the old capacity; elements are gathered in the order SortIndex
			// leaves in pIndex, where pIndex[k] names the element that belongs at position k.
			Object pObj[] = new Object[m_pObj.length];
			int pIndex[] = new int[m_nSize];
			for (int i = 0; i < m_nSize; i++)
				pIndex[i] = i;

			SortIndex(pIndex, nSort);

			for (int i = 0; i < m_nSize; i++) {
				pObj[i] = m_pObj[pIndex[i]];
			}
			m_pObj = pObj;
			m_nSort = nSort;
		}
	}
	
	/**
	 * Same flow as Sort, but the permutation comes from SortIndexByUserNameDate; both methods
	 * record their result in the same m_nSort field.
	 */
	public final synchronized void SortByUserNameDate(int nSort){
		if (m_nSize == 0)
			m_nSort = nSort;
		else if((nSort > 0 && m_nSort > 0) || (nSort < 0 && m_nSort < 0) || nSort == 0)
			return;
		else{
			Object pObj[] = new Object[m_pObj.length];
			int pIndex[] = new int[m_nSize];
			for(int i = 0; i < m_nSize; i++)
				pIndex[i] = i;
			SortIndexByUserNameDate(pIndex, nSort);
			for(int i = 0; i < m_nSize; i++)
				pObj[i] = m_pObj[pIndex[i]];
			m_pObj = pObj;
			m_nSort = nSort;		
		}
	}
	
    // Iterative quicksort with insertion sort for short ranges; pRefIndex keeps equal elements in their original order.
    public final synchronized void SortIndex(int pIndex[], int nSort)
    {
        // The stack is another instance holding Integer bounds pushed as (nMin, nMax) pairs and
        // popped in reverse. A range starts at 0..m_nSize-1, and each partition pushes its
        // non-trivial sides, so no recursion is used.
        if(m_nSize == 0 || nSort == 0)
            return;
        ManageCacheArray theStack = new ManageCacheArray();
        int nTemp1,nTemp2,i,j,pRefIndex[] = new int[m_nSize];
        for(i = 0; i < m_nSize; i++)
            pRefIndex[i] = i;
        theStack.Push(new Integer(0));
        theStack.Push(new Integer(m_nSize - 1));
        int nMin,nMax;
        while(theStack.GetSize() > 0)
        {
            nMax = ((Integer)theStack.Pop()).intValue();
            nMin = ((Integer)theStack.Pop()).intValue();
            if(nMax - nMin < nSortThreshold)
            {
                // Insertion sort over [nMin, nMax]: each entry moves left past elements it must
                // precede, or past equal elements that started later in the original order.
                for(i = nMin + 1; i <= nMax; i++)
                {
                    nTemp1 = pIndex[i];
                    nTemp2 = pRefIndex[i];
                    j = i - 1;
                    Comparator compToUse = (Comparator)m_pObj[nTemp1];
                    if(nSort > 0)
                        for(; j >= nMin && (compToUse.compare(compToUse,m_pObj[pIndex[j]]) < 0 || (pRefIndex[j] > nTemp2 && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0)); j--);
                    else
                        for(; j >= nMin && (compToUse.compare(compToUse,m_pObj[pIndex[j]]) > 0 || (pRefIndex[j] > nTemp2 && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0)); j--);
                    if(j + 1 < i)
                    {
                        for(int k = i; k > j + 1; k--)
                        {
                            pIndex[k] = pIndex[k - 1];
                            pRefIndex[k] = pRefIndex[k - 1];
                        }
                        pIndex[j + 1] = nTemp1;
                        pRefIndex[j + 1] = nTemp2;
                    }
                }
            } else
            {
                // Picks a random position in nMin+1..nMax and swaps it to nMin. Example: nMin = 0
                // and nMax = 20 gives a remainder 0..19, so i is 1..20.
                i = nMin + GetRandomInt(0x7fffffff) % (nMax - nMin) + 1;
                nTemp1 = pIndex[nMin];
                pIndex[nMin] = pIndex[i];
                pIndex[i] = nTemp1;
                nTemp1 = pRefIndex[nMin];
                pRefIndex[nMin] = pRefIndex[i];
                pRefIndex[i] = nTemp1;
                Comparator compToUse = (Comparator)m_pObj[pIndex[nMin]];
                // The next three compare-and-swap steps order the elements at nMin+1, nMin and
                // nMax so that nMin holds the middle one, which becomes the pivot. compToUse is
                // refreshed after each swap because the element at nMin changes.
                if(nSort > 0)
                {
                    if(compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) < 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0))
                    {
                        nTemp1 = pIndex[nMin];
                        pIndex[nMin] = pIndex[nMin + 1];
                        pIndex[nMin + 1] = nTemp1;
                        nTemp1 = pRefIndex[nMin];
                        pRefIndex[nMin] = pRefIndex[nMin + 1];
                        pRefIndex[nMin + 1] = nTemp1;
                        compToUse = (Comparator)m_pObj[pIndex[nMin]];
                    }
                    if(compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) > 0 || (pRefIndex[nMin] > pRefIndex[nMax] && compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) == 0))
                    {
                        nTemp1 = pIndex[nMin];
                        pIndex[nMin] = pIndex[nMax];
                        pIndex[nMax] = nTemp1;
                        nTemp1 = pRefIndex[nMin];
                        pRefIndex[nMin] = pRefIndex[nMax];
                        pRefIndex[nMax] = nTemp1;
                        compToUse = (Comparator)m_pObj[pIndex[nMin]];
                    }
                    if(compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) < 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0))
                    {
                        nTemp1 = pIndex[nMin];
                        pIndex[nMin] = pIndex[nMin + 1];
                        pIndex[nMin + 1] = nTemp1;
                        nTemp1 = pRefIndex[nMin];
                        pRefIndex[nMin] = pRefIndex[nMin + 1];
                        pRefIndex[nMin + 1] = nTemp1;
                        compToUse = (Comparator)m_pObj[pIndex[nMin]];
                    }
                } else
                {
                    if(compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) > 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0))
                    {
                        nTemp1 = pIndex[nMin];
                        pIndex[nMin] = pIndex[nMin + 1];
                        pIndex[nMin + 1] = nTemp1;
                        nTemp1 = pRefIndex[nMin];
                        pRefIndex[nMin] = pRefIndex[nMin + 1];
                        pRefIndex[nMin + 1] = nTemp1;
                        compToUse = (Comparator)m_pObj[pIndex[nMin]];
                    }
                    if(compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) < 0 || (pRefIndex[nMin] > pRefIndex[nMax] && compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) == 0))
                    {
                        nTemp1 = pIndex[nMin];
                        pIndex[nMin] = pIndex[nMax];
                        pIndex[nMax] = nTemp1;
                        nTemp1 = pRefIndex[nMin];
                        pRefIndex[nMin] = pRefIndex[nMax];
                        pRefIndex[nMax] = nTemp1;
                        compToUse = (Comparator)m_pObj[pIndex[nMin]];
                    }
                    if(compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) > 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0))
                    {
                        nTemp1 = pIndex[nMin];
                        pIndex[nMin] = pIndex[nMin + 1];
                        pIndex[nMin + 1] = nTemp1;
                        nTemp1 = pRefIndex[nMin];
                        pRefIndex[nMin] = pRefIndex[nMin + 1];
                        pRefIndex[nMin + 1] = nTemp1;
                        compToUse = (Comparator)m_pObj[pIndex[nMin]];
                    }
                }
                // Partition: i moves right past elements that belong before the pivot, and j moves
                // left past those that belong after it. Out-of-place pairs are swapped until the
                // scans cross.
                i = nMin + 1;
                j = nMax;
                do
                {
                    if(nSort > 0)
                    {
                        for(; compToUse.compare(compToUse,m_pObj[pIndex[i]]) > 0 || (pRefIndex[i] < pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[i]]) == 0); i++);
                        for(; compToUse.compare(compToUse,m_pObj[pIndex[j]]) < 0 || (pRefIndex[nMin] < pRefIndex[j] && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0); j--);
                    } else
                    {
                        for(; compToUse.compare(compToUse,m_pObj[pIndex[i]]) < 0 || (pRefIndex[i] < pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[i]]) == 0); i++);
                        for(; compToUse.compare(compToUse,m_pObj[pIndex[j]]) > 0 || (pRefIndex[nMin] < pRefIndex[j] && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0); j--);
                    }
                    if(i > j)
						break;
                    nTemp1 = pIndex[i];
                    pIndex[i] = pIndex[j];
                    pIndex[j] = nTemp1;
                    nTemp1 = pRefIndex[i];
                    pRefIndex[i] = pRefIndex[j];
                    pRefIndex[j] = nTemp1;
                } while(true);
                // The pivot moves from nMin into slot j, its final position. Only ranges of two or
                // more elements on each side are queued.
                nTemp1 = pIndex[nMin];
                pIndex[nMin] = pIndex[j];
                pIndex[j] = nTemp1;
                nTemp1 = pRefIndex[nMin];
                pRefIndex[nMin] = pRefIndex[j];
                pRefIndex[j] = nTemp1;

                if(nMin < j - 1)
                {
                    // On the stack instance m_nSort is 0, so Add appends just like Push, keeping
                    // the bounds in (min, max) pairs.
                    theStack.Add(new Integer(nMin));
                    theStack.Add(new Integer(j - 1));
                }
                if(j + 1 < nMax)
                {
                    theStack.Add(new Integer(j + 1));
                    theStack.Add(new Integer(nMax));
                }
            }
        }
    }
    
	/**
	 * Same iterative quicksort as SortIndex. The order comes from compareByUserNameDate, and
	 * compare is used only as the test for equal elements when original positions decide ties.
	 * Elements must be ITCacheArrayEntry instances.
	 */
	public final synchronized void SortIndexByUserNameDate(int pIndex[], int nSort){
		if (m_nSize == 0 || nSort == 0)
			return;
		
		ManageCacheArray theStack = new ManageCacheArray();
		int nTemp1,nTemp2,i,j,pRefIndex[] = new int[m_nSize];
		
		for(i = 0; i < m_nSize; i++)
			pRefIndex[i] = i;			
		theStack.Push(new Integer(0));
		theStack.Push(new Integer(m_nSize - 1));
		int nMin,nMax;
		while(theStack.GetSize() > 0){
			nMax = ((Integer)theStack.Pop()).intValue();
			nMin = ((Integer)theStack.Pop()).intValue();
			if(nMax - nMin < nSortThreshold){
				for(i = nMin + 1; i <= nMax; i++){
					nTemp1 = pIndex[i];
					nTemp2 = pRefIndex[i];
					j = i - 1;
					ITCacheArrayEntry compToUse = (ITCacheArrayEntry)m_pObj[nTemp1];
					if(nSort > 0)
						for(; j >= nMin && (compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[j]]) < 0 || (pRefIndex[j] > nTemp2 && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0)); j--);
					else
						for(; j >= nMin && (compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[j]]) > 0 || (pRefIndex[j] > nTemp2 && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0)); j--);
					if(j + 1 < i)
						{
							for(int k = i; k > j + 1; k--){
								pIndex[k] = pIndex[k - 1];
								pRefIndex[k] = pRefIndex[k - 1];
							}
							pIndex[j + 1] = nTemp1;
							pRefIndex[j + 1] = nTemp2;
						}
				}
			} else{
				// Random pivot position in nMin+1..nMax, as in SortIndex.
				i = nMin + GetRandomInt(Integer.MAX_VALUE) % (nMax - nMin) + 1;
				nTemp1 = pIndex[nMin];
				pIndex[nMin] = pIndex[i];
				pIndex[i] = nTemp1;
				nTemp1 = pRefIndex[nMin];
				pRefIndex[nMin] = pRefIndex[i];
				pRefIndex[i] = nTemp1;
				ITCacheArrayEntry compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];								
				// Orders the elements at nMin+1, nMin and nMax so the middle one sits at nMin as
				// pivot.
				if(nSort > 0)
				{
					if(compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[nMin + 1]]) < 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)){
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameDate(compToUse,m_pObj[pIndex[nMax]]) > 0 || (pRefIndex[nMin] > pRefIndex[nMax] && compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMax];
						pIndex[nMax] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMax];
						pRefIndex[nMax] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameDate(compToUse,m_pObj[pIndex[nMin + 1]]) < 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}					
				}
				else{
					if (compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[nMin + 1]]) > 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[nMax]]) < 0 || (pRefIndex[nMin] > pRefIndex[nMax] && compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMax];
						pIndex[nMax] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMax];
						pRefIndex[nMax] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameDate(compToUse,m_pObj[pIndex[nMin + 1]]) > 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}					
				}
				// Partition scans follow the same rule as SortIndex, with compareByUserNameDate as
				// the primary key.
				i = nMin + 1;
				j = nMax;
				do{
					if(nSort > 0){
						for(; compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[i]]) > 0 || (pRefIndex[i] < pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[i]]) == 0); i++);
						for(; compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[j]]) < 0 || (pRefIndex[nMin] < pRefIndex[j] && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0); j--);
					}else{
						for(; compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[i]]) < 0 || (pRefIndex[i] < pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[i]]) == 0); i++);
						for(; compToUse.compareByUserNameDate(compToUse, m_pObj[pIndex[j]]) > 0 || (pRefIndex[nMin] < pRefIndex[j] && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0); j--);
					}
					if(i > j)
						break;
					nTemp1 = pIndex[i];
					pIndex[i] = pIndex[j];
					pIndex[j] = nTemp1;
					nTemp1 = pRefIndex[i];
					pRefIndex[i] = pRefIndex[j];
					pRefIndex[j] = nTemp1;
				} while(true);
				nTemp1 = pIndex[nMin];
				pIndex[nMin] = pIndex[j];
				pIndex[j] = nTemp1;
				nTemp1 = pRefIndex[nMin];
				pRefIndex[nMin] = pRefIndex[j];
				pRefIndex[j] = nTemp1;
				if(nMin < j - 1){
					theStack.Add(new Integer(nMin));
					theStack.Add(new Integer(j - 1));
				}
				if(j + 1 < nMax){
					theStack.Add(new Integer(j + 1));
					theStack.Add(new Integer(nMax));
				}
			}
		}
	}
	
	/**
	 * Iterative quicksort on the index array, ordered by compareByUserNameChatCreatedDate. The
	 * bounds stack, random pivot, three-element pivot ordering and insertion-sort cutoff match
	 * SortIndex. Elements must be ITCacheArrayEntry instances.
	 */
	public final synchronized void SortIndexByUserNameChatDate(int pIndex[], int nSort){
		if (m_nSize == 0 || nSort == 0)
			return;			
		ManageCacheArray theStack = new ManageCacheArray();
		int nTemp1,nTemp2,i,j,pRefIndex[] = new int[m_nSize];		
		for (i = 0; i < m_nSize; i++)
			pRefIndex[i] = i;
		theStack.Push(new Integer(0));
		theStack.Push(new Integer(m_nSize - 1));
		int nMin,nMax;
		while(theStack.GetSize() > 0){
			nMax = ((Integer)theStack.Pop()).intValue();
			nMin = ((Integer)theStack.Pop()).intValue();
			if(nMax - nMin < nSortThreshold){
				for(i = nMin + 1; i <= nMax; i++){
					nTemp1 = pIndex[i];
					nTemp2 = pRefIndex[i];
					j = i - 1;
					ITCacheArrayEntry compToUse = (ITCacheArrayEntry)m_pObj[nTemp1];
					if(nSort > 0)
						for(; j >= nMin && ((compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[j]]) < 0) || (pRefIndex[j] > nTemp2 && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0)); j--);
					else
						for(; j >= nMin && ((compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[j]]) > 0) || (pRefIndex[j] > nTemp2 && compToUse.compare(compToUse,m_pObj[pIndex[j]]) == 0)); j--);
					if(j + 1 < i)
						{
							for(int k = i; k > j + 1; k--){
								pIndex[k] = pIndex[k - 1];
								pRefIndex[k] = pRefIndex[k - 1];
							}
							pIndex[j + 1] = nTemp1;
							pRefIndex[j + 1] = nTemp2;
						}
				}
			} else{
				// Random pivot position in nMin+1..nMax, swapped to nMin before the three-element
				// ordering.
				i = nMin + GetRandomInt(Integer.MAX_VALUE) % (nMax - nMin) + 1;
				nTemp1 = pIndex[nMin];
				pIndex[nMin] = pIndex[i];
				pIndex[i] = nTemp1;
				nTemp1 = pRefIndex[nMin];
				pRefIndex[nMin] = pRefIndex[i];
				pRefIndex[i] = nTemp1;
				ITCacheArrayEntry compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];				
				if(nSort > 0){
					if (compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[nMin + 1]]) < 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[nMax]]) > 0 || (pRefIndex[nMin] > pRefIndex[nMax] && compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMax];
						pIndex[nMax] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMax];
						pRefIndex[nMax] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[nMin + 1]]) < 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}					
				}
				else{
					if (compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[nMin + 1]]) > 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[nMax]]) < 0 || (pRefIndex[nMin] > pRefIndex[nMax] && compToUse.compare(compToUse,m_pObj[pIndex[nMax]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMax];
						pIndex[nMax] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMax];
						pRefIndex[nMax] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}
					if (compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[nMin + 1]]) > 0 || (pRefIndex[nMin + 1] > pRefIndex[nMin] && compToUse.compare(compToUse,m_pObj[pIndex[nMin + 1]]) == 0)) {
						nTemp1 = pIndex[nMin];
						pIndex[nMin] = pIndex[nMin + 1];
						pIndex[nMin + 1] = nTemp1;
						nTemp1 = pRefIndex[nMin];
						pRefIndex[nMin] = pRefIndex[nMin + 1];
						pRefIndex[nMin + 1] = nTemp1;
						compToUse = (ITCacheArrayEntry)m_pObj[pIndex[nMin]];
					}					
				}
				// The partition scans compare each element with the pivot at nMin and fall back to
				// original positions when the key compares equal.
				i = nMin + 1;
				j = nMax;
				do{
					if(nSort > 0){
						for(; compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[i]]) > 0 || (pRefIndex[i] < pRefIndex[nMin] && compToUse.compareByUserNameChatCreatedDate(compToUse,m_pObj[pIndex[i]]) == 0); i++);
						for(; compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[j]]) < 0 || (pRefIndex[nMin] < pRefIndex[j] && compToUse.compareByUserNameChatCreatedDate(compToUse,m_pObj[pIndex[j]]) == 0); j--);
					}else{
						for(; compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[i]]) < 0 || (pRefIndex[i] < pRefIndex[nMin] && compToUse.compareByUserNameChatCreatedDate(compToUse,m_pObj[pIndex[i]]) == 0); i++);
						for(; compToUse.compareByUserNameChatCreatedDate(compToUse, m_pObj[pIndex[j]]) > 0 || (pRefIndex[nMin] < pRefIndex[j] && compToUse.compareByUserNameChatCreatedDate(compToUse,m_pObj[pIndex[j]]) == 0); j--);
					}
					if(i > j)
						break;
					nTemp1 = pIndex[i];
					pIndex[i] = pIndex[j];
					pIndex[j] = nTemp1;
					nTemp1 = pRefIndex[i];
					pRefIndex[i] = pRefIndex[j];
					pRefIndex[j] = nTemp1;
				} while(true);
				nTemp1 = pIndex[nMin];
				pIndex[nMin] = pIndex[j];
				pIndex[j] = nTemp1;
				nTemp1 = pRefIndex[nMin];
				pRefIndex[nMin] = pRefIndex[j];
				pRefIndex[j] = nTemp1;
				if((nMin < (j - 1))){
					theStack.Add(new Integer(nMin));
					theStack.Add(new Integer(j - 1));
				}
				if(j + 1 < nMax){
					theStack.Add(new Integer(j + 1));
					theStack.Add(new Integer(nMax));
				}
			}
		}
	}
	
	/**
	 * Reorders only the caller's index array by comparePlaceUNChatTxtUserNUniqueIdCreatedDt;
	 * m_pObj and m_nSort are untouched, so the caller applies the permutation. sortDirection is
	 * not read here.
	 */
	public final synchronized void SortIndexByPlaceUserNameChatDate(int indexesForSorting[], int sortDirection) { 
		// st and limit bound the unsorted window: each round moves st up and limit down by one
		// before the passes run.
		int limit = indexesForSorting.length;
		int st = -1; 
		ITCacheArrayEntry ref1 = null; 
		ITCacheArrayEntry ref2 = null;
		ITCacheArrayEntry holdAndDisplay = null; 
		String holdChatStr = null; 
		int tempIndex = -1;
		
		// Cocktail sort of indexesForSorting, alternating forward and backward passes
		while (st < limit) { 
			st++;
			limit--; 
			boolean swapped=false;
			
			// Forward pass over adjacent pairs j and j+1 up to position limit. Pairs where either
			// slot is null are skipped, so nulls stay where they are.
			for (int j = st; j < limit; j++) { 
				ref1 = (ITCacheArrayEntry)m_pObj[indexesForSorting[j]];
				if(ref1 != null) {
					ref2 = (ITCacheArrayEntry)m_pObj[indexesForSorting[j+1]];
					if(ref2 != null){
						int compareResult = ref1.comparePlaceUNChatTxtUserNUniqueIdCreatedDt(m_pObj[indexesForSorting[j]], m_pObj[indexesForSorting[j + 1]]);
						if (compareResult > 0) { 
							tempIndex            = indexesForSorting[j]; 
							indexesForSorting[j]   = indexesForSorting[j + 1]; 
							indexesForSorting[j+1] = tempIndex; 
							swapped   = true; 
						} 
					}
				} 
			} 
			// A pass with no swaps means every compared pair is already in order, so sorting stops
			// early.
			if (!swapped) return; 

			swapped   = false; 
			int j = limit;
			// Backward pass from limit-1 down to st, taking smaller entries toward the front. With
			// length 4 the first round runs forward over j = 0..2 and back over j = 2..0.
			while(--j >= st){ 
				ref1 = (ITCacheArrayEntry)m_pObj[indexesForSorting[j]];
				if(ref1 != null){
					if(j + 1 <= limit){
						ref2 = (ITCacheArrayEntry)m_pObj[indexesForSorting[j+1]];
						if(ref2 != null){						
							int compareResult = ref1.comparePlaceUNChatTxtUserNUniqueIdCreatedDt(m_pObj[indexesForSorting[j]], m_pObj[indexesForSorting[j + 1]]);		
							if (compareResult > 0) { 
								tempIndex            = indexesForSorting[j]; 
								indexesForSorting[j]   = indexesForSorting[j + 1]; 
								indexesForSorting[j+1] = tempIndex; 
								swapped = true; 
							} 
						}
					}
				}
			} 
			if (!swapped) 
				return; 
		} 
	} 
}
