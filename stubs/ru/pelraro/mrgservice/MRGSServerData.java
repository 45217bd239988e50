package ru.pelraro.mrgservice;

/** Stand-in for the MRGS SDK's server data type: only its delegate is used. */
public class MRGSServerData {
    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap serverData);

        void loadPromoBannersDidFinished(MRGSMap promoBanners);
    }
}
