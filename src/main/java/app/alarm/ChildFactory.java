/*
 * Creates a ResultFuture from four strings; BaseView inherits this method.
 */
package app.alarm;

import app.media.ResultFuture;

public interface ChildFactory {

    ResultFuture createChild(String first, String second, String third, String fourth);
}
