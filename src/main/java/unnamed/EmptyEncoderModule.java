/*
 * Declares no members, so it adds nothing to the EncoderModule interface.
 */
package unnamed;

public final class EmptyEncoderModule implements EncoderModule {
}
