/*
 * Turns a store: sound reference into a StoreSound holding the file name, volume and duration as
 * raw strings, returning null for empty input or any other prefix.
 */
package connection;

import app.diagnostics.StringUtils;

public abstract class StoreSoundParser {

    public static StoreSound parseStoreSound(String source) {
        if (StringUtils.isEmpty(source)) {
            return null;
        }
        StoreSound storeSound = new StoreSound(source);
        if (!source.startsWith("store:")) {
            return null;
        }
        // String.split drops trailing empty fields, so "store:bell:" gives two sections and leaves
        // volume null; for "store:bell.mp3|x: 80 : 5" the file is bell.mp3, the volume 80 and the
        // duration 5.
        String[] sections = source.split(":");
        if (sections.length >= 2) {
            // Everything from the first vertical bar onward is dropped from the file name.
            if (sections[1].contains("|")) {
                storeSound.setSoundFile(sections[1].split("\\|")[0]);
            } else {
                storeSound.setSoundFile(sections[1]);
            }
        }
        if (sections.length >= 3) {
            String volume;
            if (sections[2] != null) {
                volume = sections[2].trim();
            } else {
                volume = null;
            }
            storeSound.setVolume(volume);
        }
        if (sections.length >= 4) {
            String duration;
            if (sections[3] != null) {
                duration = sections[3].trim();
            } else {
                duration = null;
            }
            storeSound.setDuration(duration);
        }
        return storeSound;
    }

    /**
     * Plain holder; volume and duration stay unparsed strings and are null when their section is
     * absent.
     */
    public static class StoreSound {
        private String duration;
        private String soundFile;
        private String source;
        private String volume;

        public StoreSound(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getSoundFile() {
            return soundFile;
        }

        public void setSoundFile(String soundFile) {
            this.soundFile = soundFile;
        }
    }
}
