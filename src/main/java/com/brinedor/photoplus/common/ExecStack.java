/*
 * Keeps a stack of keyed tasks of which only the newest runs: addExec pushes, exec runs the top,
 * and finish drops a key's tasks, then runs the new top.
 */
package com.brinedor.photoplus.common;

import java.util.Vector;

public class ExecStack {
    Vector<Execable> stacks;

    public ExecStack() {
        stacks = new Vector<>();
    }

    public void addExec(Execable ex) {
        stacks.add(ex);
    }

    public void exec() {
        if (stacks.size() > 0)
            stacks.get(stacks.size() - 1).run();
    }

    public void finish(String key) {
        // Walking from the end keeps each removal from shifting entries not yet visited, so every
        // duplicate of the key goes.
        for (int i = stacks.size() - 1; i > -1; i--) {
            if (stacks.get(i).key.equals(key))
                stacks.remove(i);
        }
        exec();
    }

    public abstract static class Execable {
        String key;

        public Execable(String key) {
            this.key = key;
        }

        public boolean equals(Execable ex) {
            return this.key.equals(ex.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        public abstract void run();
    }
}
