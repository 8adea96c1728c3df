package net.melvivio.droidx3.text;

public interface Decodable extends TextProvider {
}
