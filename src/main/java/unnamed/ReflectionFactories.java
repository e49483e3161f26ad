/*
 * Picks one ReflectionSupport for the process when the class first loads, and wraps Java classes
 * as ClassHandle objects.
 */
package unnamed;

public abstract class ReflectionFactories {
      public static final ReflectionSupport reflectionFactory;
  
      static {
          ReflectionSupport reflection = null;
          // Loads the full reflection implementation by name. If it is absent, cannot be
          // instantiated or is not a ReflectionSupport, the plain ReflectionSupport is used.
          try {
              Object object = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
              reflection = (ReflectionSupport) object;
          } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException unused) {
          }
          if (reflection == null) {
              reflection = new ReflectionSupport();
          }
          reflectionFactory = reflection;
      }
  
      public static ClassHandle wrapClass(Class jClass) {
          ReflectionSupport factory = reflectionFactory;
          factory.getClass();
          return new ClassHandle(jClass);
    }
}
