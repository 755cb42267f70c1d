/*
 * Stand-in for com.valbetor.funcpub.util.concurrence.TaskGroup: a set of tasks handed to
 * ConcurrenceTools. Tasks without a key are independent; tasks sharing a serial key run one after
 * another in the order they were added.
 */
package com.valbetor.funcpub.util.concurrence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskGroup {

	private final List<Runnable> single = new ArrayList<Runnable>();
	private final Map<String, List<Runnable>> serial = new LinkedHashMap<String, List<Runnable>>();

	public TaskGroup() {
	}

	public void addTask(Runnable task) {
		single.add(task);
	}

	public void addTask(Runnable task, String serialKey) {
		List<Runnable> chain = serial.get(serialKey);
		if (chain == null) {
			chain = new ArrayList<Runnable>();
			serial.put(serialKey, chain);
		}
		chain.add(task);
	}

	/** The group's units of parallel work: each independent task, and each keyed chain as one unit. */
	List<Runnable> units() {
		List<Runnable> units = new ArrayList<Runnable>(single);
		for (final List<Runnable> chain : serial.values()) {
			units.add(new Runnable() {
				public void run() {
					for (Runnable r : chain) {
						r.run();
					}
				}
			});
		}
		return units;
	}
}
