package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public abstract class ExchangeTask implements KeyEvent {

    private final Request transport;
    private final MobileKeysCallback callback;

    public ExchangeTask(Request transport, MobileKeysCallback callback) {
        this.transport = transport;
        this.callback  = callback;
    }

    @Override
    public MigrationResult process() {
        try {
            Response currentResponse = exchange(transport);

            while (currentResponse.isSuccessful() && currentResponse.hasNext()) {
                StepPair pair = parseResponse(currentResponse.getBody());
                String contextId  = StepPair.extractSecond(pair);
                String payload    = StepPair.extractFirst(pair);
                currentResponse   = transport.continueExchange(contextId, payload, Request.RequestType.STANDARD);
            }

            if (currentResponse.isSuccessful()) {
                finish();
                return new TransactionResult(callback);
            }

            InternalErrorCode code = InternalErrorCode.fromStatusCode(currentResponse.getStatusCode());
            ApiException ex = new ApiException(
                    code,
                    new StringBuilder(TextCodec.decodeRange("9KVYHUU\u007fE?FH@>xO@J=sFF2DDAl/:..g", '\u00cb', '\u0001'))
                            .append(currentResponse.getStatusCode())
                            .append(TextCodec.decodeRange("m`\".\"6uZ", '\u009e', '\u0001'))
                            .append(currentResponse.getBody())
                            .toString()
            );
            return new TransactionResult(callback, ex);

        } catch (TransportException te) {
            return new TransactionResult(callback,
                    new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, te)
            );
        } catch (ExchangeException ee) {
            return new TransactionResult(callback, new ApiException(ee.getErrorCode(), ee));
        }
    }

    public abstract Response exchange(Request transport) throws TransportException;

    public void reportProgress(ProgressType type) {
        if (callback instanceof MobileKeysProgressCallback) {
            ((MobileKeysProgressCallback) callback)
                    .handleMobileKeysTransactionProgress(new ProgressEvent(type));
        }
    }

    public abstract StepPair parseResponse(String body) throws ExchangeException;

    public abstract void finish();

    public static class StepPair {
        private final String first;
        private final String second;

        public StepPair(String first, String second) {
            this.first  = first;
            this.second = second;
        }

        public String getFirst()  { return first;  }
        public String getSecond() { return second; }

        public static String extractFirst(StepPair pair) {
            return pair.first;
        }

        public static String extractSecond(StepPair pair) {
            return pair.second;
        }
    }

    public static class ExchangeException extends Exception {
        private final InternalErrorCode errorCode;

        public ExchangeException(String message, InternalErrorCode code) {
            super(message);
            this.errorCode = code;
        }

        public InternalErrorCode getErrorCode() {
            return errorCode;
        }
    }
}
