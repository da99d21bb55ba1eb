package unnamed;

/**
 * Holds one worker and one task slot. Constructing a pool registers it as the context's
 * currentScreen, replacing any earlier one.
 */
public class WorkerPool {
    public Worker[] workers = null;
    public boolean locked;
    public int taskCount;
    public int[] activeSlots;
    public MediaClip[] tasks;

    public WorkerPool() {
        this.tasks = new MediaClip[1];
        this.activeSlots = new int[1];
        LaneScreen.context.currentScreen = this;
        Worker[] workerArray = new Worker[1];
        for (int i = 0; i < 1; i++) {
            workerArray[i] = new Worker();
        }
        this.workers = workerArray;
    }

    /**
     * Clears the slot holding this exact clip; a clip not present is ignored.
     */
    public final void removeTask(MediaClip moduleSource) {
        synchronized (this) {
            for (int slot = 0; slot < 1; slot++) {
                if (this.tasks[slot] == moduleSource) {
                    this.tasks[slot] = null;
                    return;
                }
            }
        }
    }

    public final void updateWorkers() {
        // Locks the context's pool, which is this one once it is built.
        synchronized (LaneScreen.getPalette()) {
            for (int i = 0; i < 1; i++) {
                this.workers[i].update();
            }
        }
    }
}
