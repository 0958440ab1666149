// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Starts, ticks and stops goals; a goal may take a flag from a running goal of a larger priority number. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    public void tick() {
        for (Entry e : goals) if (e.running && !e.goal.canContinueToUse()) stop(e);
        for (Entry e : goals) {
            if (e.running || !e.goal.getFlags().stream().allMatch(f -> {
                Entry holder = locks.get(f);
                return holder == null || holder.priority > e.priority && holder.goal.isInterruptable();
            }) || !e.goal.canUse()) continue;
            for (Goal.Flag f : e.goal.getFlags()) {
                Entry holder = locks.get(f);
                if (holder != null) stop(holder);
                locks.put(f, e);
            }
            e.running = true;
            e.goal.start();
        }
        for (Entry e : goals) if (e.running) e.goal.tick();
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.stop();
        locks.values().removeIf(holder -> holder == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
