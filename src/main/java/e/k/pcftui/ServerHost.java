package e.k.pcftui;

/**
 * Interface for methods and fields that are provided by the host of
 * {@link ServerController}
 */
public interface ServerHost
{
}
