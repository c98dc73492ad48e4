package oracle.eclipse.tools.oer.util;

import oracle.eclipse.tools.common.util.ResourceLoader;

/**
 * User-facing texts about failures.
 */
public final class OERPropertiesUtil
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(OERPropertiesUtil.class);

    private OERPropertiesUtil()
    {
    }

    /**
     * The exception's own message, or a general sentence when it has none.
     */
    public static String getMessage(Throwable exception)
    {
        String message = exception.getLocalizedMessage();
        return (message != null && message.length() > 0) ? message : _resourceLoader.resource("unknown-error-msg");
    }

    /**
     * The sentence that sends the user to the error log. The exception may be null; the text does
     * not depend on it.
     */
    public static String getCheckTheLogMsg(Throwable exception)
    {
        return _resourceLoader.resource("check-the-log-msg");
    }
}
