/*
 * Pairs an exception with a millisecond timestamp; ConnectionCreator.addError stamps it with
 * Timing2.currentTimeMillis.
 */
package connection;

public class TimedException
{
  private long time;
  private Exception error;

  public TimedException(long time, Exception error)
  {
    this.time = time;
    this.error = error;
  }

  public Exception getError()
  {
    return this.error;
  }

  public long getTime()
  {
    return this.time;
  }

}
