package host;

import com.netease.ntunisdk.GuestService;

import org.robolectric.annotation.Implements;

/**
 * Host stand-in for androidmainruns, which the Huawei guest login loads (the load is a no-op on the
 * host); the guest bind's JSON native has no stand-in, so a bind is refused (-230).
 */
@Implements(GuestService.class)
public class ShadowGuestService {
}
