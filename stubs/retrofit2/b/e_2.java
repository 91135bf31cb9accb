// Stand-in: the shrunk build's name of Retrofit's @GET: the path of a GET request; read by the stand-in retrofit2.Retrofit.
package retrofit2.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface e_2 { String value(); }
