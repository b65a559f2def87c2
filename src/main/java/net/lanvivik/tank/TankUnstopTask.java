/*
 * Runnable that sets the stored Tank's isStop flag back to false when run, and also keeps a Tank$3
 * reference.
 */
package net.lanvivik.tank;

class TankUnstopTask implements Runnable {
    final Tank$3 outer;
    final Tank differTank;

     TankUnstopTask(final Tank$3 tank$3, final Tank differTank) {
        super();
        outer = tank$3;
        this.differTank = differTank;
    }

    @Override
    public void run() {
        differTank.isStop = false;
    }
}
