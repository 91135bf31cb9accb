// Stand-in: the service builder of Retrofit, reading the shrunk build's annotations in retrofit2.b
// (the served Retrofit reads only its own). Each call of a service made by create() builds one
// OkHttp request, runs it when subscribed, and emits the body parsed by Gson, or the ResponseBody.
package retrofit2;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.b.a_2;
import retrofit2.b.e_2;
import retrofit2.b.i;
import retrofit2.b.j;
import retrofit2.b.m;
import retrofit2.b.o;
import retrofit2.b.r;

public class Retrofit {
    private final HttpUrl baseUrl;
    private final Gson gson;
    private final OkHttpClient client = new OkHttpClient();

    public Retrofit(String baseUrl, Gson gson) {
        this.baseUrl = HttpUrl.get(baseUrl);
        this.gson = gson;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> Observable.fromCallable(() -> call(method, args)));
    }

    private Object call(Method method, Object[] args) throws Exception {
        m post = method.getAnnotation(m.class);
        String path = post != null ? post.value() : method.getAnnotation(e_2.class).value();
        HttpUrl.Builder url = baseUrl.resolve(path).newBuilder();
        RequestBody body = null;
        MultipartBody.Builder multipart = method.isAnnotationPresent(j.class)
                ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int k = 0; k < annotations.length; k++) {
            for (Annotation annotation : annotations[k]) {
                if (annotation instanceof r && args[k] != null) {
                    url.addQueryParameter(((r) annotation).value(), args[k].toString());
                } else if (annotation instanceof a_2) {
                    body = (RequestBody) args[k];
                } else if (annotation instanceof o) {
                    multipart.addPart((MultipartBody.Part) args[k]);
                }
            }
        }
        if (multipart != null) {
            body = multipart.build();
        }
        if (post != null && body == null) {
            body = RequestBody.create(new byte[0], null);
        }
        Request.Builder request = new Request.Builder().url(url.build()).method(post != null ? "POST" : "GET", body);
        i headers = method.getAnnotation(i.class);
        for (String header : headers != null ? headers.value() : new String[0]) {
            int colon = header.indexOf(':');
            request.addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody answer = response.body();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            if (type == ResponseBody.class) {
                return ResponseBody.create(answer.bytes(), answer.contentType());
            }
            return gson.fromJson(answer.charStream(), type);
        }
    }
}
