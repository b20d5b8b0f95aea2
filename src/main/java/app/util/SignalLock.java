/*
 * Blocks a thread in await until another thread calls signal; each signal wakes one waiter and is
 * lost if no thread is waiting.
 */
package app.util;

public class SignalLock
{
	public final Object lock = new Object();

	public void signal()
	{
		synchronized(lock) { lock.notify(); }
	}

	public void await() throws InterruptedException
	{
		synchronized(lock) { lock.wait(); }
	}
}
