package app.tags;

/**
 * Can receive tags
 */
public interface TagTarget
{
}
