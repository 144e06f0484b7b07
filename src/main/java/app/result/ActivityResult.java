/*
 * Carries the result code and optional Intent that an activity returned, and lets them travel
 * through an Android Parcel. CREATOR rebuilds instances through the package-private Parcel
 * constructor, and toString shows the code through resultCodeToString.
 */
package app.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {
   public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
      public ActivityResult createFromParcel(Parcel parcel) {
         return new ActivityResult(parcel);
      }

      public ActivityResult[] newArray(int size) {
         return new ActivityResult[size];
      }
   };
   private final Intent data;
   private final int resultCode;

   public ActivityResult(int resultCode, Intent data) {
      this.resultCode = resultCode;
      this.data = data;
   }

   /**
    * Maps the two standard codes to their constant names and prints any other code as its number,
    * e.g. a custom code 5 becomes "5".
    */
   public static String resultCodeToString(int resultCode) {
      if (resultCode != Activity.RESULT_OK) {
         if (resultCode != Activity.RESULT_CANCELED) {
            return String.valueOf(resultCode);
         } else {
            return "RESULT_CANCELED";
         }
      } else {
         return "RESULT_OK";
      }
   }

   public int describeContents() {
      return 0;
   }

   public Intent getData() {
      return this.data;
   }

   public int getResultCode() {
      return this.resultCode;
   }

   public String toString() {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("ActivityResult{resultCode=");
      stringBuilder.append(resultCodeToString(this.resultCode));
      stringBuilder.append(", data=");
      stringBuilder.append(this.data);
      stringBuilder.append("}");
      return stringBuilder.toString();
   }

   /**
    * Writes the code, then a 0 or 1 flag, then the Intent only when the flag is 1. The Parcel
    * constructor reads this layout in the same order, so the two must change together.
    */
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(this.resultCode);
      int hasData;
      if (this.data == null) {
         hasData = 0;
      } else {
         hasData = 1;
      }

      parcel.writeInt(hasData);
      if (this.data != null) {
         this.data.writeToParcel(parcel, flags);
      }

   }

   /**
    * A flag of 0 leaves data null; otherwise the Intent is rebuilt from the bytes that follow.
    */
   ActivityResult(Parcel parcel) {
      this.resultCode = parcel.readInt();
      Intent data;
      if (parcel.readInt() == 0) {
         data = null;
      } else {
         data = Intent.CREATOR.createFromParcel(parcel);
      }

      this.data = data;
   }
}
