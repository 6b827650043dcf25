package unnamed;

/**
 * The body AsyncHttpTask posts (an Apache HttpClient entity).
 */
public class RequestBody extends org.apache.http.entity.ByteArrayEntity {

    public RequestBody(byte[] body) {
        super(body);
    }
}
