package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dictionary look-up's answer, shown in the dialog it belongs to; once an answer with entries
 * came back, the word's title opens the word's root page.
 */
public final class WordInfoHolder implements Callback<ApiResult<RawResponse>> {
    public final DictionaryDialog owner;

    public WordInfoHolder(DictionaryDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<ApiResult<RawResponse>> call, Response<ApiResult<RawResponse>> response) {
        RawResponse answer = response.body() == null ? null : response.body().getData();
        owner.show(answer);
        if (answer != null && answer.getGroups() != null && !answer.getGroups().isEmpty()
                && answer.getGroups().get(0).getEntries() != null && !answer.getGroups().get(0).getEntries().isEmpty())
            owner.titleView.setOnClickListener(new RootWordClickListener(this, response));
    }

    @Override
    public void onFailure(Call<ApiResult<RawResponse>> call, Throwable t) {
        owner.show(null);
    }
}
