/*
 * Calls method on receiver with args and returns its result, or null when the call is refused or
 * the invoked method throws.
 */
package camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class CameraReflection
{
    public static Object receiver;
    public static Method method;

    public static Object invoke(Method method, Object receiver, Object[] args)
    {
        try
        {
            return method.invoke(receiver, args);
        }
        catch (IllegalAccessException | InvocationTargetException ignored)
        {
            return null;
        }
    }
}
