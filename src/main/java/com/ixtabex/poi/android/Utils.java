package com.ixtabex.poi.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/** Набор полезных методов приложения. */
public final class Utils {

    /** Коллекция вспомогательных методов для работы с изображениями. */
    public static final class Img {
        
        /** Информационное сообщение. */
        private static final String TAG_IMG = "Utils.Img";
        
        /** Метод загрузки изображения по указанному URL. */
        public static Bitmap loadImage(String imagefile) {
            Bitmap bm = null;
            // put http request with getting image file data
            HttpGet httpRequest = new HttpGet();
            // URI.create throws IllegalArgumentException on malformed input; that exception is not
            // caught here, unlike the network errors.
            httpRequest.setURI(URI.create(imagefile));
            Log.d(TAG_IMG, "Try load image from: " + imagefile);
            
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                
                // Buffers the whole response body so the decoder reads from memory, not from the
                // network stream.
                BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
                InputStream input_stream = b_entity.getContent();
                
                // Returns null if the data cannot be decoded; network errors also leave the result
                // null.
                bm = BitmapFactory.decodeStream(input_stream);
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                // the client is made for this call alone, so its connections go with it
                httpClient.getConnectionManager().shutdown();
            }

            return bm;
        }
        
        /** Изменение размера изображения. */
        public static BitmapDrawable resize(Bitmap sourceBitmap, int preferredWidth, int preferredHeight) {
            BitmapDrawable logo_drawable = null;
            if (sourceBitmap != null) {
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                Log.d(TAG_IMG, "Original image size (Width x Height) : " + width + "x" + height);
                 
                // calculate the scale
                float scaleWidth = ((float) preferredWidth) / width;
                // A source width or height of zero would make the ratio infinite.
                float scaleHeight = ((float) preferredHeight) / height;
                 
                // createa matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                 
                // we set the lesser scale, because we want lesser width and lesser height
                float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
                matrix.postScale(scale, scale);
                 
                Bitmap newbitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
                logo_drawable = new BitmapDrawable(newbitmap);
            }
            return logo_drawable;
        }
    }
    
    /** Коллекция вспомогательных методов для работы с географическими координатами. */
    public static final class Geo {

        /** Создание точки по указанным географическим координатам. 
         * 
         * Метод преобразует координаты, указанные в градусах, 
         * в микроградусы (умножением на 1E6) и создает точку. 
         * 
         * @param latitudeDouble географические координаты по широте в градусах
         * @param longitudeDouble  географические координаты по долготе в градусах
         * 
         * @return объект {@code GeoPoint}
         */  
        public static GeoPoint createGeoPoint(double latitudeDouble, double longitudeDouble) {
            // Degrees are converted to microdegrees by truncating toward zero. Example: 52.3702157
            // becomes 52370215.
            int latitudeInt = (int) ( 1E6 * latitudeDouble);
            int longitudeInt = (int) ( 1E6 * longitudeDouble);
            
            return new GeoPoint(latitudeInt, longitudeInt);
        }
    }
    /** Коллекция вспомогательных методов для работы с сетью. */
    public static final class Net {
        
        /** Информационное сообщение. */
        private static final String UTILS_NET = "Utils.Net";

        /** Клиент, для работы по протоколов на базе HTTP; его пул соединений разделяют все потоки. */
        private static final HttpClient httpclient = threadSafeClient(new DefaultHttpClient());

        private static HttpClient threadSafeClient(DefaultHttpClient client) {
            return new DefaultHttpClient(new ThreadSafeClientConnManager(client.getParams(),
                    client.getConnectionManager().getSchemeRegistry()), client.getParams());
        }
        
        /** Получить поток данных по URL. */
        public static InputStream getInputStream(String url) throws IOException, ClientProtocolException, IllegalStateException, URISyntaxException {
            Log.d(UTILS_NET, "getInputStream by url:" + url);

            HttpGet httpget = new HttpGet(Url.encode(url));
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            
            // The caller must consume or close the stream, because the connection stays in use
            // until then.
            return entity.getContent();
        }

        /** Получить буферизованный поток данных по URL. */
        public static InputStream getStreamFromBufferedHttpEntity(String photoUrl) throws ClientProtocolException, IOException {
            HttpGet httpRequest = new HttpGet(Url.encode(photoUrl));
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
            
            return b_entity.getContent();
        }
    }

    /** Вспомогательная методы для работы URL. */
    public static final class Url {
    
        /** Кодирование URL с сохранением символов ':', '/', '?', '&' и '='. */
        public static String encode(String url) {
            // Keeps ':' and '/' so the scheme and path survive, and '?', '&' and '=' so a query
            // string does too.
            return Uri.encode(url, ":/?&=");
        }
    
        /** Проверка, внешние протоколы. */    
        public static boolean isExternal(String url) {
            return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
        }
    }
    
    /** Коллекция вспомогательных методов для работы со строками. */
    public static final class Str {
        
        public static final String LF = "\n";
        public static final String EMPTY = "";
        public static final String NULL = "null";
        
        /** Информационное сообщение. */
        private static final String TAG = "Utils.Str";

        public enum Separator {
            COMMA(","), SPACE(" "), COMMA_SPACE(", ");
            private final String separator;
            private Separator(String sep) {
                separator = sep;
            }
            public String toString() {
                return separator;
            }
        }

        /** Вернуть пустую строку, если указанная строка {@code null} или пустая с учетом пробелов, иначе обрезанную строку. */
        public static String normalizeString(String input) {
            return isBlank(input) ? Str.EMPTY : input.trim();
        }

        /** Проверка строки на пустоту. */
        public static boolean isEmpty(String value) {
            // сравнение с литералом не бросает NPE для null
            return value == null || "".equals(value);
        }

        /** Проверка строки на пустоту с учетом пробелов. */
        public static boolean isBlank(String value) {
            return value == null || "".equals(value.trim());
        }
        
        /** Проверить значение на равносильность NULL-у. */
        public static boolean isNullStr(String value) {
            // Treats null and any letter case of "null", such as "NULL" or "Null", as missing.
            return value == null || "null".equals(value.toLowerCase());
        }
        
        /**
         * Blank values are skipped and the others are trimmed. Example: join(COMMA_SPACE, " a",
         * "", "b ") gives "a, b".
         */
        public static String join(Separator sep, String... values) {
            String result = Str.EMPTY;
            
            for (String v : values) {
                boolean isSeparationNeeded = !isBlank(result) && !isBlank(v);
                if (isSeparationNeeded) {
                    result = result.trim() + sep.toString() + v.trim();
                } else {
                    result = normalizeString(result) + normalizeString(v);
                }
            }
            
            return result;
        }
        
        /** Разобрать строку с датой. */
        public static Date parseDate(String inputRFC822date) {
            Date date = null;
    
            try {
                //parse rfc date string
                long milisecdate = Date.parse(inputRFC822date);
                date = new Date(milisecdate);
            } catch (IllegalArgumentException e) {
                try {
                    //try to parse with the RSS feed format (english locale)
                    SimpleDateFormat sdf = new SimpleDateFormat(GlobalProperties.DATE_FORMAT_RSS_FEED,Locale.ENGLISH);
                    date = sdf.parse(inputRFC822date);
                } catch (ParseException e1) {
                }
            }
    
            return date;
        }
        
        /**
         * Читает весь поток в строку (без разделителей строк).
         *
         * @param inputStream поток для чтения
         * @param charsetName кодировка; если не указана, чтение через Scanner
         * @return String
         */
        public static String convertStreamToString(InputStream inputStream, String charsetName) throws IOException {
            
            if (inputStream == null) {
                throw new NullPointerException("InputStream cann't be null");
            }
            
            String result;
            if (isBlank(charsetName)) {
                result = readWithScanner(inputStream);
            } else {
                result = readWithBufferReader(inputStream, charsetName);
            }
            
            return result;
        }
        
        /**
         * Line breaks are dropped when the lines are joined. A read error, or an unknown charset,
         * is thrown; the stream is closed either way.
         */
        private static String readWithBufferReader(InputStream inputStream, String charsetName) throws UnsupportedEncodingException, IOException {
            String result = Str.EMPTY;
            
            try {
                Reader isr = new InputStreamReader(inputStream, charsetName);
                BufferedReader bufferReader = new BufferedReader(isr);
                String inputLine;
                while ((inputLine = bufferReader.readLine()) != null) {
                    result += inputLine;
                }
                bufferReader.close();
            } finally {
                inputStream.close();
            }

            return result;
        }
        
        private static String readWithScanner(InputStream is) {
            
            // Scanner uses the platform default charset and also drops line separators.
            Scanner s = new Scanner(is);
            String result = Str.EMPTY;
            try {
                while (s.hasNextLine()) {
                    result += s.nextLine();
                }
            } finally {
                // Closing the Scanner also closes the underlying stream.
                s.close();
            }
            return result;
        }
    }
}
