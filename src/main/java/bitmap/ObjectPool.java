package bitmap;

import java.util.Queue;

import util.Queues;

/** Keeps up to 20 released entries for reuse. */
abstract class ObjectPool {
	private final Queue<PoolEntry> available =
			Queues.newQueue(20);

	/**
	 * Creates a pool entity of the template type
	 * @return the new instance
	 */
	abstract PoolEntry create();

	/**
	 * Reuses a released entry when one is queued, otherwise creates a new one.
	 */
	PoolEntry obtain() {
		PoolEntry r = available.poll();
		if (r == null) {
			r = create();
		}
		return r;
	}

	/**
	 * Once 20 entries are held, further released entries are dropped.
	 */
	public void release(PoolEntry entry) {
		if (available.size() < 20) {
			available.offer(entry);
		}
	}
}
