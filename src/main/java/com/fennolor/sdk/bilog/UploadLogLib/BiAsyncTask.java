/*
 * Runs a task on one daemon worker thread. The first execute() starts the thread, and later calls
 * set pending and wake it. In each round executeTask() is called until isTaskFinish() is true or a
 * call returns false; the thread then waits for the next execute(). An interrupt ends the thread.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

/**
 * 后台任务：execute()唤醒工作线程，反复执行executeTask()直到isTaskFinish()；
 * 执行失败时停下，等下一次execute()再试。getThread()即工作线程，也用作锁。
 */
public abstract class BiAsyncTask {

	private Thread thread;
	private boolean pending = false;

	protected abstract boolean executeTask();

	protected abstract boolean isTaskFinish();

	public Thread getThread() {
		return thread;
	}

	public synchronized void execute() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					runLoop(Thread.currentThread());
				}
			}, "BiAsyncTask");
			thread.setDaemon(true);
			thread.start();
		} else {
			synchronized (thread) {
				// The flag stays set if notify arrives while the worker is still sending, so the
				// worker skips the wait and that request is not lost.
				pending = true;
				thread.notify();
			}
		}
	}

	private void runLoop(Thread lock) {
		while (true) {
			boolean sent = true;
			while (sent && !isTaskFinish()) {
				sent = executeTask();
			}
			synchronized (lock) {
				try {
					while (!pending) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					return;
				}
				pending = false;
			}
		}
	}
}
