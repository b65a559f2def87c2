/*
 * Runnable that removes the stored ActorEffect star when run, and also keeps the Tank$3 that
 * created it.
 */
package net.lanvivik.tank;

class TankStarRemoveTask implements Runnable {
    final Tank$3 outer;
    final ActorEffect star;

     TankStarRemoveTask(final Tank$3 tank$3, final ActorEffect star) {
        super();
        outer = tank$3;
        this.star = star;
    }

    @Override
    public void run() {
        star.remove();
    }
}
