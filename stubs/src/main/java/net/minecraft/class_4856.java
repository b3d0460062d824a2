package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Minecraft's RepeatingAudioStream: wraps one stream made by its factory. */
public class class_4856 implements class_4234 {
    private final class_4234 delegate;

    public class_4856(class_4857 factory, InputStream in) throws IOException {
        this.delegate = factory.create(in);
    }

    @Override
    public String describe() {
        return "repeating " + delegate.describe();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    /** Stand-in for RepeatingAudioStream.DelegateFactory. */
    @FunctionalInterface
    public interface class_4857 {
        class_4234 create(InputStream in) throws IOException;
    }
}
