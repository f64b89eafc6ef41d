package obnodor.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread running its tasks in submission order; whatever a task throws, also inside a
 * Future such as a SwingWorker, is logged through {@link Util#logger(Class, Throwable)}.
 */
public class LoggingSingleThreadExecutor extends ThreadPoolExecutor {

	public LoggingSingleThreadExecutor() {
		// One thread with an unbounded queue: tasks wait in order instead of being rejected for
		// lack of room.
		super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// A task given through submit() is a Future that keeps its own exception, so t arrives
		// null. isDone keeps get() from blocking.
		if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
			try {
				((Future<?>) r).get();
			} catch (CancellationException e) {
				t = e;
			} catch (ExecutionException e) {
				t = e.getCause();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (t != null) {
			Util.logger(r.getClass(), t);
		}
	}
}
