/*
 * Base for location collectors that scan on demand. reloadConfig reads the enabled state and the
 * intervals from the configuration, then starts or stops the subclass through initialize and
 * deinitialize. A flag guards these calls so each one runs only when the state actually changes.
 * scanForLocation delegates to doScanForLocation only while the collector is enabled and remembers
 * the last result that was not a timeout. Update registration and GPS scan triggers are no-ops
 * here.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.conf.Configuration;

public abstract class ActiveLocationCollector implements ILocationCollector
{
	private static final Logger log = LoggerFactory.getLogger(ActiveLocationCollector.class);

	protected IBackgroundService backgroundService;
	protected boolean            shutdown;

	/**
	 * running is only stored and reported back; isInitialized records whether initialize ran
	 * without a later deinitialize.
	 */
	private boolean running, isInitialized;
	private boolean                  enabled       = false;
	private ILocation                lastLocation  = ILocation.NO_LOCATION;

	public void setLastScannedLocation(ILocation lastLocation)
	{
		// ignored
	}

	@Override public void setBackgroundService(IBackgroundService backgroundService)
	{
		this.backgroundService = backgroundService;
	}

	/**
	 * Intervals are updated before initialize runs, so a newly started subclass sees the current
	 * ones.
	 */
	@Override public void reloadConfig(Configuration configuration)
	{
		enabled = configuredToBeEnabled(configuration);
		updateIntervals(configuration);
		if (isEnabled())// We carry out the initialize/deinitialize calls in a safer way (won't leade to e.g. BT or NFC stack being started twice
		{
			ensureInitialized();
		}
		else
		{
			ensureDeinitialized();
		}

	}

	@Override public void setRunning(boolean running)
	{
		this.running = running;
	}

	@Override public boolean isRunningSet()
	{
		return running;
	}

	private void ensureDeinitialized()
	{
		if (!isInitialized)
			return;
		deinitialize();
		isInitialized = false;
	}

	private void ensureInitialized()
	{
		if (isInitialized)
			return;
		initialize();
		isInitialized = true;
	}

	@Override
	public CollectorType isPassiveCollector()
	{
		return CollectorType.ACTIVE;
	}

	/**
	 * A timed-out scan returns the previous result instead, e.g. NO_LOCATION if no scan has
	 * succeeded yet.
	 */
	@Override
	public ILocation scanForLocation(int timeout)
	{
		if (!isEnabled())
		{
			log.info(getName() + " is not enabled...");
			return ILocation.NOT_CONFIGURED;
		}
		ILocation iLoc = doScanForLocation(timeout);

		if (!ILocation.TIMEOUT.equals(iLoc))
			lastLocation = iLoc;
		return lastLocation;
	}

	@Override public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * The protected flag is set first, so subclass code can already see it while deinitialize
	 * runs.
	 */
	@Override public void shutdown()
	{
		shutdown = true;
		ensureDeinitialized();
	}

	@Override public void registerForUpdates(ILocationUpdatedCallback callback)
	{
	}

	@Override public void unregisterForUpdates(ILocationUpdatedCallback callback)
	{
	}

	@Override public void triggerGPSScan(long delayBeforeScan, long minTimeBetweenScan, boolean onlyIfNotYetStarted)
	{
	}

	@Override public void beforeImmediateScan()
	{
		/* Do nothing */
	}

	protected abstract boolean configuredToBeEnabled(Configuration configuration);

	protected abstract void updateIntervals(Configuration configuration);

	protected abstract void initialize();

	protected abstract void deinitialize();

	protected abstract ILocation doScanForLocation(int timeout);
}
