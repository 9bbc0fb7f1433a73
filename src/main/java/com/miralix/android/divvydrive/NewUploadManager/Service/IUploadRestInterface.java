/*
 * Retrofit endpoints of the upload flow, with paths relative to the base address the client is
 * built on. Two calls post a text body and get typed replies. The third posts one piece as raw
 * bytes and sends its parameters in the query string. Each method returns a Call that sends
 * nothing until the caller executes or enqueues it.
 */
package com.miralix.android.divvydrive.NewUploadManager.Service;

import com.miralix.android.divvydrive.NewUploadManager.Model.DosyaMetaDataKaydiOlusturHashsizResponse;
import com.miralix.android.divvydrive.NewUploadManager.Model.ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadFileParcaliHashsizStream;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IUploadRestInterface {

    @POST("DosyaMetaDataKaydiOlusturHashsiz")
    Call<DosyaMetaDataKaydiOlusturHashsizResponse> getDosyaMetaDataKaydiOlusturHashsiz(@Body String param);

    @POST("ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol")
    Call<ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse> getParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(@Body String param);

    /**
     * Ticket, metadata ID, piece size, piece number and hash all travel as query strings, so
     * numbers must be turned into text first. The piece's bytes are the request body.
     */
    @POST("UploadFileParcaliHashsizStream")
    Call<UploadFileParcaliHashsizStream> getUploadFileParcaliHashsizStream(@Query("ticket") String ticket, @Query("dosyaMetaDataID") String dosyaMetaDataID,
                                                                          @Query("parcaBoyutu") String parcaBoyutu, @Query("parcaNo") String parcaNo,
                                                                          @Query("hash") String hash, @Body RequestBody parca);
}
