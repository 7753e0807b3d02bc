package com.lorradex.threadpool;

/**
 * <p>
 * use to priority
 *
 */
public interface Prioritized {

    /**
     * A higher value means a higher priority. PriorityTask orders by these values, so they must
     * stay distinct and ascending.
     */
    enum Priority {
        /**
         * The lowest priority.
         */
        LOW(1),

        /**
         * The normal priority(default).
         */
        NORMAL(2),

        /**
         * The highest priority.
         */
        HIGHT(3);

        public final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
