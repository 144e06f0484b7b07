/*
 * Adds to BaseView two methods, one that shows an image for an Alarm and one that hides it.
 */
package app.alarm;

import app.alert3.Alarm;

public interface ImageView2 extends BaseView {

    void hide();

	void showImage(Alarm context);
}
