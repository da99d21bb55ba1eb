/*
 * Media clip that reports the standard MIDI MIME type, audio/midi.
 */
package unnamed;

public class MidiMediaType extends MediaClip {
    public final String mimeType() {
        return "audio/midi";
    }
}
