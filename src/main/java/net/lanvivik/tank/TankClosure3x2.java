package net.lanvivik.tank;

class TankClosure3x2 implements Runnable {
    final Tank$3 outer;
    final ActorEffect star;

     TankClosure3x2(final Tank$3 tank$3, final ActorEffect star) {
        super();
        outer = tank$3;
        this.star = star;
    }

    @Override
    public void run() {
        star.remove();
    }
}
