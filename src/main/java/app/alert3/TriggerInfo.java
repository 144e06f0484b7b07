/*
 * Holds one trigger's settings for an AlertItem. All fields stay as constructed except minutes and
 * remaining, which consume shifts together. Each consume call adds its argument to minutes and
 * subtracts it from remaining, flooring remaining at zero. Once remaining is 0, further calls
 * change nothing.
 */
package app.alert3;

public class TriggerInfo {
	private AlertItem owner;
	private int count;
	private String label;
	private int minutes;
	private int remaining;
	private TriggerKind primaryKind;
	private String text;
	private TriggerKind fallbackKind;
	private String hint;
	private boolean enabled;
	private final int code;

	public TriggerInfo(
		AlertItem owner,
		int count,
		String label,
		int minutes,
		int remaining,
		TriggerKind primaryKind,
		String text,
		TriggerKind fallbackKind,
		String hint,
		boolean enabled,
		int code
	) {
		this.owner = owner;
		this.count = count;
		this.label = label;
		this.minutes = minutes;
		this.remaining = remaining;
		this.primaryKind = primaryKind;
		this.text = text;
		this.fallbackKind = fallbackKind;
		this.hint = hint;
		this.enabled = enabled;
		this.code = code;
	}

	/**
	 * @return the currently required amount of time in seconds
	 */
	public int getDurationSeconds() {
		// Example: minutes 10 gives 600 seconds.
		return (minutes * 60);
	}

	/**
	 * increase the required minutes and reduce the remaining timeout
	 */
	public void consume(int minutes) {
		// Example: minutes 5 and remaining 3, then consume(5) gives minutes 10 and remaining 0; a
		// second consume(5) changes nothing.
		if (remaining > 0) {
			this.minutes += minutes;
			this.remaining = Math.max(remaining - minutes, 0);
		}
	}

	public TriggerKind getFallbackKind() {
		return fallbackKind;
	}

	public String getHint() {
		return hint;
	}

	public TriggerKind getPrimaryKind() {
		return primaryKind;
	}

	public int getRemaining() {
		return remaining;
	}

	public String getText() {
		return text;
	}

	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getCount() {
		return count;
	}

	public int getCode() {
		return code;
	}

	public AlertItem getOwner() {
		return owner;
	}

}
