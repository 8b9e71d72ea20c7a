package unnamed;

public final class CacheCleaner implements Runnable {
    public final com.bumptech.glide.load.engine.a engine;

    public CacheCleaner(com.bumptech.glide.load.engine.a actEngine) {
        engine = actEngine;
    }

    @Override
    public void run() {
        final Thread _currentThread = Thread.currentThread();

        // The loop runs until the thread is interrupted. Each entry removed from engine.c goes to
        // engine.b, and an interrupt sets the flag again and ends the loop.
        while (true) {
            try {
                engine.b((com.bumptech.glide.load.engine.a.a_2) engine.c.remove());
            } catch (InterruptedException e) {
                _currentThread.interrupt();
                return;
            }
        }
    }
}
