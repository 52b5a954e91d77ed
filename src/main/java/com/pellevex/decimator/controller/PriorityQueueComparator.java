package com.pellevex.decimator.controller;

import com.pellevex.decimator.controller.transaction.Transaction;

import java.util.Comparator;

/**
 * The comparator that is used to order the priority queue of transactions pending transmission.
 */
public class PriorityQueueComparator implements Comparator<Transaction>
{
// --------------------- INTERFACE Comparator ---------------------

	/**
	 * Compares its two Transaction arguments for order.  Returns a negative integer, zero, or a positive integer as the
	 * first argument is less than, equal to, or greater than the second.
	 * <p/>
	 * Transactions are ordered by priority value (lower value is higher priority). If two (or more) Transactions have
	 * the same priority, it is the Transaction with the earliest creation time that will be given the higher priority.
	 *
	 * @param t1 The first transaction to be compared.
	 * @param t2 The second transaction to be compared.
	 *
	 * @return negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
	 */
	@Override
	public int compare(final Transaction t1, final Transaction t2)
	{
		// Lower priority values sort first; on a tie, the earlier creation time wins, giving FIFO
		// order within a priority level.
		final int priorityt1 = t1.getPriority().getValue();
		final int t2Priority = t2.getPriority().getValue();

		if (priorityt1 != t2Priority)
		{
			// The equal branch cannot be reached here, since the values differ; explicit
			// comparison avoids the overflow that subtraction could cause.
			return ((priorityt1 < t2Priority) ? -1 : ((priorityt1 == t2Priority) ? 0 : +1));
		}
		else
		{
			final long ts1 = t1.getCreationTimeMs();
			final long ts2 = t2.getCreationTimeMs();

			// Explicit comparison of the longs avoids the overflow and truncation that casting a
			// difference to int would cause; equal timestamps return 0, so the queue's order
			// between such transactions is unspecified.
			return ((ts1 < ts2) ? -1 : ((ts1 == ts2) ? 0 : +1));
		}
	}
}
